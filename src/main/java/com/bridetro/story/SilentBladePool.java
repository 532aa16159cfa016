/*
 * Implements the Silent Blade artifact as static hooks that other code calls on tick, attack,
 * damage, kill and Forge events. An assassination runs in two steps. First, onSilentBladeAttack
 * sets SilentBlade_AssassinationTrigger in the player's ArtifactData compound when the cooldown
 * has passed and m_20142_ holds. Later, applyAssassinationStrike consumes that flag, stamps the
 * cooldown tick, boosts damage and pierces armor. A kill grants the f_19609_ effect, which the
 * aggro checks then look for.
 */
package com.bridetro.story;

import com.bridetro.init.ModParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Effects and event handling for the Silent Blade artifact.
 */
public class SilentBladePool {

    /**
     * Measured against the tick that applyAssassinationStrike stores; onSilentBladeAttack arms no
     * new strike until this many ticks have passed.
     */
    private static final long ASSASSINATION_COOLDOWN_TICKS = 300L; // 15 seconds

    public static void onSilentBladeTick(Player player, ItemStack stack, Level level) {
        if (!level.f_46443_) {
            // Night detection
            boolean isNight = isNightTime(level);

            // Light level check
            int lightLevel = level.m_46803_(player.m_20183_());
            boolean isLowLight = lightLevel < 7;
        } else {
            // Runs only when level.f_46443_ is true, m_20145_ holds and f_19797_ is a multiple of
            // 20, so a burst of eight DARK_SMOKE particles appears once per 20 ticks rather than
            // every tick.
            if (player.m_20145_() && player.f_19797_ % 20 == 0) {
                for (int i = 0; i < 8; i++) {
                    // Each particle gets a random angle around the player, a radius of 0.3 plus a
                    // random share of 0.7, and a random height scaled by 1.6 above m_20186_.
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    double radius = 0.3 + level.f_46441_.m_188500_() * 0.7;
                    double px = player.m_20185_() + Math.cos(angle) * radius;
                    double py = player.m_20186_() + level.f_46441_.m_188500_() * 1.6;
                    double pz = player.m_20189_() + Math.sin(angle) * radius;
                    float size = 0.03f + level.f_46441_.m_188501_() * 0.04f;
                    level.m_7106_(
                            ModParticles.DARK_SMOKE.get(),
                            px, py, pz,
                            (player.m_217043_().m_188500_() - 0.5) * 0.02,
                            0.02,
                            (player.m_217043_().m_188500_() - 0.5) * 0.02);
                }
            }
        }
    }

    public static void onSilentBladeAttack(Player player, ItemStack stack, LivingEntity target, Level level) {
        CompoundTag playerData = getOrCreatePlayerData(player);
        long currentTime = level.m_46467_();
        // The stored tick is the one written by applyAssassinationStrike; for example, last 1000
        // and current 1250 gives 250, under the 300 limit, so nothing is armed.
        long lastAssassinationTime = playerData.m_128454_("SilentBlade_LastAssassination");

        // Check if the assassination strike cooldown has expired
        if (currentTime - lastAssassinationTime < ASSASSINATION_COOLDOWN_TICKS) {
            return; // Still on cooldown
        }

        // Arming only sets a flag; the damage change happens when applyAssassinationStrike is
        // later called for the same player.
        if (player.m_20142_()) {
            playerData.m_128379_("SilentBlade_AssassinationTrigger", true);
        }
    }

    /**
     * Returns damage unchanged unless the trigger is set. Otherwise it removes the flag so the
     * boost covers one hit, records the current tick to restart the cooldown, and returns damage
     * times 2.5, so 8 becomes 20.
     */
    public static float applyAssassinationStrike(Player player, float damage, LivingEntity target) {
        CompoundTag playerData = getOrCreatePlayerData(player);

        if (!playerData.m_128471_("SilentBlade_AssassinationTrigger")) {
            return damage; // Regular damage
        }

        // Reset trigger
        playerData.m_128473_("SilentBlade_AssassinationTrigger");
        long currentTime = player.m_9236_().m_46467_();
        playerData.m_128356_("SilentBlade_LastAssassination", currentTime);

        // Boost damage
        float finalDamage = damage * 2.5f;

        // Reduce armor (if target is a mob)
        if (target instanceof Mob) {
            // Name-based on the target's m_19879_ value, so every strike on the same target passes
            // the same modifier id.
            java.util.UUID reductionId = java.util.UUID.nameUUIDFromBytes(
                    ("silent_blade_armor_pierce_" + target.m_19879_()).getBytes());
            double currentArmor = target.m_21133_(Attributes.f_22284_);
            double reducedArmor = currentArmor * 0.75; // Reduce armor by 25%
            // A negative ADDITION amount worth a quarter of the current value: armor 20 reduces to
            // 15, a difference of -5.
            double armorDiff = reducedArmor - currentArmor;

            ArtifactEffects.applyModifier(target, Attributes.f_22284_, reductionId,
                    "SilentBladeArmorPierce", armorDiff, AttributeModifier.Operation.ADDITION, true);

            target.getPersistentData().m_128356_("SilentBlade_ArmorPierceEnd",
                    player.m_9236_().m_46467_() + 5L);
        }

        // Play assassination visual
        playAssassinationStrikeEffect(target, target.m_9236_());

        return finalDamage;
    }

    /**
     * Grants f_19609_ for 100 ticks at amplifier 0, the effect that shouldCancelAggro and
     * handleInvisibilityTarget test for. It then adds a 0.6 MULTIPLY_BASE modifier keyed by the
     * player's m_19879_, spawns a ShadowEntity only when level.f_46443_ is false, and plays the
     * kill particles.
     */
    public static void onSilentBladeKill(Player player, Level level) {
        player.m_7292_(
                new MobEffectInstance(MobEffects.f_19609_, 100, 0, false, false));

        // Shadow Speed (+60% speed) - using MULTIPLY_BASE operation
        java.util.UUID shadowSpeedId = java.util.UUID
                .nameUUIDFromBytes(
                        ("silent_blade_shadow_speed_" + player.m_19879_()).getBytes());
        ArtifactEffects.applyModifier(player, Attributes.f_22279_, shadowSpeedId,
                "SilentBladeShadowSpeed",
                0.6, // 60% increase (multiply by 1.6)
                AttributeModifier.Operation.MULTIPLY_BASE, true);

        // Shadow Clone
        if (!level.f_46443_) {
            com.bridetro.entity.ShadowEntity shadow = new com.bridetro.entity.ShadowEntity(level, player);
            level.m_7967_(shadow);
        }

        // Play visual
        playKillEffect(player, level);
    }

    /**
     * Spawns Dark Smoke particles around the player while invisible or sneaking.
     */
    public static void applyStealthSmoke(Player player, Level level) {
        playStealthSmokeEffect(player, level);
    }

    /**
     * Any non-player target, or a player carrying the SilentBlade_AttackedByPlayer marker, gives
     * false.
     */
    public static boolean shouldCancelAggro(Mob mob, LivingEntity target) {
        if (target instanceof Player player) {
            CompoundTag playerData = getOrCreatePlayerData(player);

            // If player is invisible and not marked as having attacked
            boolean hasInvisibility = player.m_21023_(MobEffects.f_19609_);
            boolean wasAttacked = playerData.m_128471_("SilentBlade_AttackedByPlayer");

            if (hasInvisibility && !wasAttacked) {
                // Mob will not notice player
                return true;
            }
        }

        return false;
    }

    public static void clearAttackedMarker(Player player) {
        CompoundTag playerData = getOrCreatePlayerData(player);
        playerData.m_128473_("SilentBlade_AttackedByPlayer");
    }

    /**
     * While this marker is set, shouldCancelAggro returns false even under f_19609_, until
     * clearAttackedMarker removes it.
     */
    public static void markAttackedByPlayer(Player player) {
        CompoundTag playerData = getOrCreatePlayerData(player);
        playerData.m_128379_("SilentBlade_AttackedByPlayer", true);
    }

    /**
     * Reduces m_46468_ to a 24000-tick cycle and treats 13000 through 23000 inclusive as night.
     * For example, 37000 gives 13000, which counts, and 47500 gives 23500, which does not.
     */
    public static boolean isNightTime(Level level) {
        long time = level.m_46468_() % 24000L;
        return time >= 13000L && time <= 23000L;
    }

    /**
     * Every Silent Blade key in this class lives in this nested compound, which is created on
     * first use so later calls find it.
     */
    public static CompoundTag getOrCreatePlayerData(Player player) {
        CompoundTag playerData = player.getPersistentData();
        if (!playerData.m_128441_("ArtifactData")) {
            playerData.m_128365_("ArtifactData", new CompoundTag());
        }
        return playerData.m_128469_("ArtifactData");
    }

    // === VISUALS ===

    public static void playKillEffect(Player player, Level level) {
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Black Fog expands around the player
            serverLevel.m_8767_(
                    ModParticles.BLACK_FOG.get(),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    16, 0.8, 0.8, 0.8, 0.04);

            // Dark wisps around the player
            for (int i = 0; i < 20; i++) {
                // Twenty wisps at 18-degree steps, each at 0.3 plus a random share of 0.8 from the
                // player, pushed outward along its own angle.
                double angle = (Math.PI * 2) * i / 20.0;
                double radius = 0.3 + serverLevel.m_213780_().m_188500_() * 0.8;
                serverLevel.m_8767_(ModParticles.DARK_SMOKE.get(),
                        player.m_20185_() + Math.cos(angle) * radius,
                        player.m_20186_() + 0.5 + serverLevel.m_213780_().m_188500_(),
                        player.m_20189_() + Math.sin(angle) * radius,
                        1, Math.cos(angle) * 0.08, 0.1, Math.sin(angle) * 0.08, 0.03);
            }

            // Ring of fog on ground
            for (int i = 0; i < 10; i++) {
                double angle = (Math.PI * 2) * i / 10.0;
                double radius = 1.2 + serverLevel.m_213780_().m_188500_() * 0.6;
                serverLevel.m_8767_(ModParticles.BLACK_FOG.get(),
                        player.m_20185_() + Math.cos(angle) * radius,
                        player.m_20186_() + 0.5,
                        player.m_20189_() + Math.sin(angle) * radius,
                        1, 0.0, 0.08, 0.0, 0.02);
            }
        }
    }

    public static void playStealthSmokeEffect(Player player, net.minecraft.world.level.Level level) {
        if (!level.f_46443_)
            return;

        if (player.m_20145_() || player.m_6144_()) {
            for (int i = 0; i < 4; i++) {
                // Four points 90 degrees apart on a 0.5 circle; adding f_19797_ times 0.1 turns
                // the pattern each tick, so at f_19797_ 10 every point shifts by 1.0 radian.
                double angle = (Math.PI * 2 * i / 4) + (player.f_19797_ * 0.1);
                double radius = 0.5;
                level.m_7106_(
                        ModParticles.DARK_SMOKE.get(),
                        player.m_20185_() + Math.cos(angle) * radius,
                        player.m_20186_() + level.f_46441_.m_188500_() * 1.8,
                        player.m_20189_() + Math.sin(angle) * radius,
                        0.0, 0.03, 0.0);
            }
        }
    }

    public static void playAssassinationStrikeEffect(LivingEntity target, Level level) {
        // Only a ServerLevel sends the packet. It carries 20, the target's m_19879_ value and
        // position, and goes to clients tracking the target.
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Particle trigger sent to clients tracking the target
            com.bridetro.network.ParticleTriggerPacket packet = new com.bridetro.network.ParticleTriggerPacket(
                    20,
                    target.m_19879_(),
                    target.m_20185_(), target.m_20186_(), target.m_20189_());
            com.bridetro.network.ModNetwork.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> target), packet);
        }
    }

    public static void playNightHuntEffect(Player player, Level level) {
    }

    // === EVENT HANDLERS ===

    public static void handleFlyableFall(
            net.minecraftforge.event.entity.player.PlayerFlyableFallEvent event, Player player) {
        // The first Silent Blade found clears fall distance and scales m_20184_ by 1.3 on x and z
        // only, so (0.2, -0.5, 0.1) becomes (0.26, -0.5, 0.13).
        for (ItemStack stack : com.bridetro.item.LegendArtifactItem.findAllArtifacts(player)) {
            if ("artifact_silent_blade".equals(com.bridetro.story.ArtifactEffects.getArtifactId(stack))) {
                event.setDistance(0.0f);
                player.m_20256_(player.m_20184_().m_82542_(1.3, 1.0, 1.3));
                return;
            }
        }
    }

    public static void handleSculkDamage(
            net.minecraftforge.event.entity.living.LivingAttackEvent event, Player player) {
        for (ItemStack stack : com.bridetro.item.LegendArtifactItem.findAllArtifacts(player)) {
            if ("artifact_silent_blade".equals(com.bridetro.story.ArtifactEffects.getArtifactId(stack))) {
                // A case-sensitive substring test; the return after the first blade ends the scan
                // whether or not the attack was canceled.
                String msgId = event.getSource().m_19385_();
                if (msgId.contains("sculk") || msgId.contains("warden")) {
                    event.setCanceled(true);
                }
                return;
            }
        }
    }

    public static void handleInvisibilityTarget(
            net.minecraftforge.event.entity.living.LivingChangeTargetEvent event) {
        // The marker check below reads SilentBlade_AttackedByPlayer from the targeting mob's own
        // persistent data, not from a player's ArtifactData.
        if (!(event.getNewTarget() instanceof Player player))
            return;
        // Only affect players with invisibility
        if (!player.m_21023_(net.minecraft.world.effect.MobEffects.f_19609_))
            return;
        // Only affect players carrying the Silent Blade
        boolean hasBlade = false;
        for (ItemStack stack : com.bridetro.item.LegendArtifactItem.findAllArtifacts(player)) {
            if ("artifact_silent_blade".equals(com.bridetro.story.ArtifactEffects.getArtifactId(stack))) {
                hasBlade = true;
                break;
            }
        }
        if (!hasBlade)
            return;
        // Don't cancel if the mob is marked as attacked
        if (event.getEntity().getPersistentData().m_128471_("SilentBlade_AttackedByPlayer"))
            return;
        event.setCanceled(true);
    }
}
