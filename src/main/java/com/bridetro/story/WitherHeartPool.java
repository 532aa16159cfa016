/*
 * Runs the spore, infection, resonance and sentence mechanics of the wither heart, keeping all
 * per-target state as keys in each entity's persistent data tag instead of fields. Attacks start
 * or extend a spore timer through applyWitherSpore, and applyWitherSporeTickDamage checks that the
 * spore's source player still holds the artifact before running tickWitherSpore,
 * checkDeathSentenceExpire and checkDelayedInfectionBoom in that order. Kills spread spores to
 * nearby mobs through applyDeathInfection, and triggerWitherResonance lets a spored death hurt
 * other spored mobs. Right-click places a timed sentence: spore damage is summed in
 * DeathSentenceWitherDamage and dealt as one hit when it expires, while tickDeathSentenceWindow
 * counts circles and sends them to tracking clients.
 */
package com.bridetro.story;

import com.bridetro.init.ModParticles;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.network.DeathSentenceCirclePacket;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ParticleTriggerPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

public class WitherHeartPool {

    public static void onWitherHeartTick(Player player, ItemStack stack, Level level) {}

    public static void onWitherHeartAttack(Player player, LivingEntity target, Level level) {
        applyWitherSpore(player, target, level);
    }

    public static void applyWitherSpore(Player player, LivingEntity target, Level level) {
        // Wither bosses never receive spores, so none of the spore keys below are ever written on
        // them.
        if (target instanceof WitherBoss) return;
        CompoundTag entityData = target.getPersistentData();
        long currentTime = level.m_46467_();
        long currentEndTime = entityData.m_128454_("WitherSporeEndTime");
        // Stacks rather than resets. If a spore is still active until now+40, the new end is
        // now+140; if it has lapsed, taking the max with the current time gives now+100.
        long newEndTime = Math.max(currentTime, currentEndTime) + 100L;
        entityData.m_128356_("WitherSporeEndTime", newEndTime);
        // The source is overwritten by each attacker, so the latest player to hit the target owns
        // the spore and is the one applyWitherSporeTickDamage checks for the artifact.
        entityData.m_128362_("WitherSporeSource", player.m_20148_());
        playWitherSporeEffect(target, level);
    }

    /**
     * Returns the damage dealt this call, or 0 when there is no spore, the target fails the
     * m_6084_ check, or the spore has just lapsed.
     */
    public static float tickWitherSpore(LivingEntity entity, Level level) {
        CompoundTag entityData = entity.getPersistentData();
        if (!entityData.m_128441_("WitherSporeEndTime")) return 0.0F;
        if (!entityData.m_128441_("WitherSporeSource")) return 0.0F;
        if (!entity.m_6084_()) return 0.0F;
        long currentTime = level.m_46467_();
        long endTime = entityData.m_128454_("WitherSporeEndTime");
        // The comparison is strict, so the call whose time equals endTime still deals damage. The
        // next call removes both spore keys.
        if (currentTime > endTime) {
            entityData.m_128473_("WitherSporeEndTime");
            entityData.m_128473_("WitherSporeSource");
            return 0.0F;
        }
        // Spawns eight spore particles near the target's base, each with a small random horizontal
        // offset and an upward offset of up to 0.8.
        if (level instanceof ServerLevel sl) {
            for (int i = 0; i < 8; i++) {
                double dx = sl.f_46441_.m_188583_() * 0.3;
                double dy = sl.f_46441_.m_188500_() * 0.8;
                double dz = sl.f_46441_.m_188583_() * 0.3;
                sl.m_8767_(ModParticles.BLACK_SPORE.get(),
                        entity.m_20185_() + dx, entity.m_20186_() + 0.3 + dy, entity.m_20189_() + dz,
                        1, 0, 0, 0, 0.01);
            }
        }
        UUID sourceUUID = entityData.m_128342_("WitherSporeSource");
        findPlayerByUUID(sourceUUID, level);
        float damage;
        // While a sentence is running, the damage is 1% of m_21233_(); otherwise it is 1% of
        // m_21223_(). Either way it is floored at 1, so a value of 50 gives 1.0 and 300 gives 3.0.
        if (entityData.m_128441_("DeathSentenceEndTime")) {
            long sentenceEnd = entityData.m_128454_("DeathSentenceEndTime");
            if (currentTime <= sentenceEnd) {
                damage = (float) Math.max(1.0, entity.m_21233_() * 0.01);
            } else {
                damage = (float) Math.max(1.0, entity.m_21223_() * 0.01);
            }
        } else {
            damage = (float) Math.max(1.0, entity.m_21223_() * 0.01);
        }
        // Every spore tick adds to this running total, even when no sentence is active.
        // checkDeathSentenceExpire later deals the total and removes the key.
        float currentTotal = entityData.m_128457_("DeathSentenceWitherDamage");
        entityData.m_128350_("DeathSentenceWitherDamage", currentTotal + damage);
        entity.m_6469_(entity.m_269291_().m_269425_(), damage);
        return damage;
    }

    /**
     * The ticking spore is kept only while its source player is in the server player list and
     * carries an artifact whose id is artifact_wither_star.
     */
    public static void applyWitherSporeTickDamage(LivingEntity entity) {
        CompoundTag entityData = entity.getPersistentData();
        if (!entityData.m_128441_("WitherSporeEndTime")) return;
        if (!entityData.m_128441_("WitherSporeSource")) return;
        if (!entity.m_6084_()) return;
        UUID sporeSourceUUID = entityData.m_128342_("WitherSporeSource");
        boolean playerHasArtifact = false;
        for (ServerPlayer player : entity.m_9236_().m_7654_().m_6846_().m_11314_()) {
            if (player.m_20148_().equals(sporeSourceUUID)) {
                for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
                    if ("artifact_wither_star".equals(ArtifactEffects.getArtifactId(stack))) {
                        playerHasArtifact = true;
                        break;
                    }
                }
                // Stops scanning players once the UUID matches, whether or not an artifact was
                // found, since only one player can carry the source UUID.
                break;
            }
        }
        // Without the artifact, every spore, sentence and delayed-boom key is removed. This ends
        // the spore and any pending sentence payout without dealing the stored damage.
        if (!playerHasArtifact) {
            entityData.m_128473_("WitherSporeEndTime");
            entityData.m_128473_("WitherSporeSource");
            entityData.m_128473_("DeathSentenceEndTime");
            entityData.m_128473_("DeathSentenceSource");
            entityData.m_128473_("DeathSentenceWitherDamage");
            entityData.m_128473_("DeathSentenceSettled");
            entityData.m_128473_("DelayedInfectionBoom");
            return;
        }
        // The spore damage is applied before the sentence expiry check, so the last spore hit is
        // counted in the total that check deals.
        tickWitherSpore(entity, entity.m_9236_());
        checkDeathSentenceExpire(entity, entity.m_9236_());
        checkDelayedInfectionBoom(entity, entity.m_9236_());
    }

    /**
     * Returns null on a level that is not a ServerLevel, and whatever the player list lookup
     * yields for an unknown UUID. Callers must handle null.
     */
    private static Player findPlayerByUUID(UUID uuid, Level level) {
        if (level instanceof ServerLevel sl) {
            return sl.m_7654_().m_6846_().m_11259_(uuid);
        }
        return null;
    }

    /**
     * Runs only when the dead entity carried a spore key, its source player is found, and
     * source.m_20270_(deadEntity) is at most 12.
     */
    public static void triggerWitherResonance(LivingEntity deadEntity, Level level) {
        CompoundTag deadData = deadEntity.getPersistentData();
        if (!deadData.m_128441_("WitherSporeEndTime")) return;
        UUID sourceUUID = deadData.m_128342_("WitherSporeSource");
        Player source = findPlayerByUUID(sourceUUID, level);
        if (source == null) return;
        if (source.m_20270_(deadEntity) > 12.0) return;
        playDeathResonanceEffect(deadEntity, level);
        double resonanceRange = 6.0;
        // A cube of 6 on each side of the dead entity, 12 wide along every axis.
        AABB resonanceAoe = new AABB(
                deadEntity.m_20185_() - resonanceRange, deadEntity.m_20186_() - resonanceRange, deadEntity.m_20189_() - resonanceRange,
                deadEntity.m_20185_() + resonanceRange, deadEntity.m_20186_() + resonanceRange, deadEntity.m_20189_() + resonanceRange);
        long currentTime = level.m_46467_();
        // Only targets whose spore end is still after the current time are hit, so mobs whose
        // spore has lapsed are skipped.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, resonanceAoe,
                e -> e.m_6084_() && e != deadEntity && e.getPersistentData().m_128454_("WitherSporeEndTime") > currentTime);
        for (LivingEntity target : targets) {
            // Damage is 4% of m_21223_() with no floor, so 50 gives 2.0 and values below 25 give
            // under 1. The source player is credited through the damage source.
            float resonanceDamage = (float) (target.m_21223_() * 0.04);
            target.m_6469_(level.m_269111_().m_269075_(source), resonanceDamage);
        }
    }

    public static void onWitherHeartKill(Player player, LivingEntity killed, Level level) {
        // Returns at once when level.f_46443_ is true, so infection only runs when that flag is
        // false.
        if (level.f_46443_) return;
        applyDeathInfection(player, killed, level);
    }

    public static void applyDeathInfection(Player killer, LivingEntity deadEntity, Level level) {
        CompoundTag deadData = deadEntity.getPersistentData();
        long currentTime = level.m_46467_();
        UUID chainSource = killer.m_20148_();
        // The chain id passes from victim to victim: a mob killed after being infected hands on
        // the first killer's UUID, not that of the player who landed this kill.
        if (deadData.m_128441_("InfectionChainSource")) {
            chainSource = deadData.m_128342_("InfectionChainSource");
        }
        double infectionRange = 6.0;
        AABB infectionAoe = new AABB(
                deadEntity.m_20185_() - infectionRange, deadEntity.m_20186_() - infectionRange, deadEntity.m_20189_() - infectionRange,
                deadEntity.m_20185_() + infectionRange, deadEntity.m_20186_() + infectionRange, deadEntity.m_20189_() + infectionRange);
        // Players, wither bosses and the dead entity itself are left out.
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, infectionAoe,
                e -> e != deadEntity && e.m_6084_() && !(e instanceof Player) && !(e instanceof WitherBoss));
        for (LivingEntity target : nearby) {
            CompoundTag targetData = target.getPersistentData();
            UUID existingChainSource = targetData.m_128441_("InfectionChainSource")
                    ? targetData.m_128342_("InfectionChainSource") : null;
            // Mobs already carrying this same chain id are skipped, so one chain cannot infect the
            // same mob twice; mobs from a different chain are reinfected.
            if (existingChainSource != null && existingChainSource.equals(chainSource)) continue;
            // Initial damage is 2% of m_21223_(), floored at 1, so 200 gives 4.0 and 30 gives 1.0.
            float initialDamage = (float) Math.max(1.0, target.m_21223_() * 0.02);
            target.m_6469_(killer.m_269291_().m_269425_(), initialDamage);
            // Unlike applyWitherSpore, this sets the end to now+100 rather than extending it, so a
            // longer active spore is shortened.
            targetData.m_128356_("WitherSporeEndTime", currentTime + 100L);
            targetData.m_128362_("WitherSporeSource", killer.m_20148_());
            targetData.m_128362_("InfectionChainSource", chainSource);
            playWitherSporeEffect(target, level);
            // Called once per infected target, so the 80-particle burst at the dead entity repeats
            // for each one. It also schedules that target's delayed boom.
            playDeathInfectionEffect(deadEntity, level, target);
        }
    }

    public static void onWitherHeartRightClick(Player player, LivingEntity target, Level level) {
        if (level.f_46443_) return;
        CompoundTag playerData = player.getPersistentData();
        CompoundTag targetData = target.getPersistentData();
        long currentTime = level.m_46467_();
        // The cooldown lives on the player's data, and the sentence on the target's data.
        long cooldownEnd = playerData.m_128454_("DeathSentenceCooldown");
        if (currentTime < cooldownEnd) {
            // Integer division by 20 drops the remainder, so 250 remaining shows as 12.
            long remaining = (cooldownEnd - currentTime) / 20;
            if (player instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_(
                        "§5死亡判词冷却中，剩余 " + remaining + " 秒"));
            }
            return;
        }
        long existingEnd = targetData.m_128454_("DeathSentenceEndTime");
        // A target whose sentence is still running is refused, and the cooldown is not consumed.
        if (currentTime < existingEnd) {
            if (player instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_(
                        "§5该目标已被施加死亡判词"));
            }
            return;
        }
        targetData.m_128356_("DeathSentenceEndTime", currentTime + 300L); // 15秒
        targetData.m_128362_("DeathSentenceSource", player.m_20148_());
        // Resets the accumulator and window counters, so spore damage taken before the sentence is
        // not paid out.
        targetData.m_128350_("DeathSentenceWitherDamage", 0.0F);
        targetData.m_128379_("DeathSentenceSettled", false);
        targetData.m_128405_("DeathSentenceCircleCount", 0);
        targetData.m_128405_("DeathSentenceWindowTicks", 0);
        targetData.m_128405_("DeathSentenceWitherTicks", 0);
        // Sets the cooldown to 1200 after now, four times the 300 that the sentence lasts.
        playerData.m_128356_("DeathSentenceCooldown", currentTime + 1200L);
        if (player instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237113_(
                    "§5死亡判词：已对目标施加15秒印记！"));
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11859_,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        playDeathSentenceEffect(target, level);
        if (level instanceof ServerLevel sl) {
            // Circle count 0 and the sentence end are sent to clients tracking the target, so they
            // can show the circle from its start.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new DeathSentenceCirclePacket(target.m_19879_(), 0, currentTime + 300L));
        }
    }

    /**
     * Counts calls in windows of 100. A window adds a circle only if the spore was active for at
     * least 95 of them, and the count is capped at 3. For example, 97 spore calls raise 2 to 3,
     * and a further full window leaves it at 3.
     */
    public static void tickDeathSentenceWindow(LivingEntity entity, Level level) {
        CompoundTag data = entity.getPersistentData();
        long sentenceEnd = data.m_128454_("DeathSentenceEndTime");
        if (sentenceEnd <= 0) return;
        long currentTime = level.m_46467_();
        if (currentTime >= sentenceEnd) return;
        int windowTicks = data.m_128451_("DeathSentenceWindowTicks") + 1;
        data.m_128405_("DeathSentenceWindowTicks", windowTicks);
        // The spore counts only while its end is still after the current time, matching the filter
        // used by resonance.
        if (data.m_128441_("WitherSporeEndTime") && data.m_128454_("WitherSporeEndTime") > currentTime) {
            int witherTicks = data.m_128451_("DeathSentenceWitherTicks") + 1;
            data.m_128405_("DeathSentenceWitherTicks", witherTicks);
        }
        if (windowTicks >= 100) {
            int circleCount = data.m_128451_("DeathSentenceCircleCount");
            int witherTicks = data.m_128451_("DeathSentenceWitherTicks");
            if (witherTicks >= 95) {
                circleCount = Math.min(circleCount + 1, 3);
                data.m_128405_("DeathSentenceCircleCount", circleCount);
            }
            // The packet goes out at the end of every window, even when the count did not change.
            if (level instanceof ServerLevel sl) {
                ModNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                        new DeathSentenceCirclePacket(entity.m_19879_(), circleCount, sentenceEnd));
            }
            // Both counters restart together, so each window is judged on its own 100 calls.
            data.m_128405_("DeathSentenceWindowTicks", 0);
            data.m_128405_("DeathSentenceWitherTicks", 0);
        }
    }

    public static void checkDeathSentenceExpire(LivingEntity entity, Level level) {
        CompoundTag entityData = entity.getPersistentData();
        long currentTime = level.m_46467_();
        long sentenceEnd = entityData.m_128454_("DeathSentenceEndTime");
        // A missing or zero end marks no sentence; the function waits until the current time
        // reaches the end.
        if (sentenceEnd <= 0) return;
        if (currentTime < sentenceEnd) return;
        // If the flag is already set, the keys are only cleared and nothing is dealt, so one
        // sentence can never pay out twice.
        if (entityData.m_128471_("DeathSentenceSettled")) {
            entityData.m_128473_("DeathSentenceEndTime");
            entityData.m_128473_("DeathSentenceSource");
            entityData.m_128473_("DeathSentenceWitherDamage");
            entityData.m_128473_("DeathSentenceSettled");
            entityData.m_128473_("DeathSentenceCircleCount");
            entityData.m_128473_("DeathSentenceWindowTicks");
            entityData.m_128473_("DeathSentenceWitherTicks");
            return;
        }
        // The flag is set before any damage is dealt.
        entityData.m_128379_("DeathSentenceSettled", true);
        int circleCount = entityData.m_128451_("DeathSentenceCircleCount");
        playDeathSentenceShatterEffect(entity, level);
        float totalWitherDamage = entityData.m_128457_("DeathSentenceWitherDamage");
        // A total of zero deals nothing and sends no message, but the effect, the packet and the
        // key cleanup still run.
        if (totalWitherDamage > 0.0F) {
            if (entity.m_6084_()) {
                entity.m_6469_(entity.m_9236_().m_269111_().m_287287_(), totalWitherDamage);
            }
            UUID sourceUUID = entityData.m_128342_("DeathSentenceSource");
            if (sourceUUID != null && level instanceof ServerLevel sl) {
                Player source = findPlayerByUUID(sourceUUID, level);
                if (source != null) {
                    // The message color follows the circle count from 0 to 3, with a fallback for
                    // any other value.
                    String colorCode = switch (circleCount) {
                        case 0 -> "§7";
                        case 1 -> "§c";
                        case 2 -> "§6";
                        case 3 -> "§e";
                        default -> "§5";
                    };
                    source.m_213846_(Component.m_237113_(
                            colorCode + "§l死亡判词结算：造成 " + (int)totalWitherDamage + " 真实伤害！"));
                }
            }
        }
        if (level instanceof ServerLevel sl) {
            // Sends an end value of 0 together with the final circle count to tracking clients.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                    new DeathSentenceCirclePacket(entity.m_19879_(), circleCount, 0));
        }
        // Removes every sentence key, including the settled flag, so a new sentence can be placed
        // afterward.
        entityData.m_128473_("DeathSentenceEndTime");
        entityData.m_128473_("DeathSentenceSource");
        entityData.m_128473_("DeathSentenceWitherDamage");
        entityData.m_128473_("DeathSentenceSettled");
        entityData.m_128473_("DeathSentenceCircleCount");
        entityData.m_128473_("DeathSentenceWindowTicks");
        entityData.m_128473_("DeathSentenceWitherTicks");
    }

    public static void playDeathResonanceEffect(LivingEntity deadEntity, Level level) {
        if (level instanceof ServerLevel sl) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> deadEntity),
                    new ParticleTriggerPacket(10, deadEntity.m_19879_(),
                            deadEntity.m_20185_(), deadEntity.m_20186_(), deadEntity.m_20189_()));
        }
    }

    public static void playInfectionExplosionEffect(LivingEntity center, Level level) {
        if (level instanceof ServerLevel sl) {
            for (int i = 0; i < 80; i++) {
                // Picks a random direction on a sphere, with angle covering the full circle and
                // vertical from -π/2 to π/2. The three components below form a vector whose length
                // equals speed, between 0.15 and 0.4.
                double angle = Math.PI * 2 * sl.f_46441_.m_188500_();
                double vertical = Math.PI * sl.f_46441_.m_188500_() - Math.PI / 2;
                double speed = 0.15 + sl.f_46441_.m_188500_() * 0.25;
                double dx = Math.cos(angle) * Math.cos(vertical) * speed;
                double dy = Math.sin(vertical) * speed;
                double dz = Math.sin(angle) * Math.cos(vertical) * speed;
                // Start points are jittered by up to 0.15 on each horizontal axis and placed 0.5
                // to 1.0 above the entity.
                double lx = center.m_20185_() + (sl.f_46441_.m_188500_() - 0.5) * 0.3;
                double ly = center.m_20186_() + 0.5 + sl.f_46441_.m_188500_() * 0.5;
                double lz = center.m_20189_() + (sl.f_46441_.m_188500_() - 0.5) * 0.3;
                sl.m_8767_(ModParticles.BLACK_SPORE.get(), lx, ly, lz, 1, dx, dy, dz, 0.02);
            }
        }
    }

    public static void playDeathInfectionEffect(LivingEntity deadEntity, Level level, LivingEntity target) {
        if (level instanceof ServerLevel sl) {
            playInfectionExplosionEffect(deadEntity, level);
            // Sets the boom to fire 10 after now. checkDelayedInfectionBoom consumes the key once
            // that time arrives.
            target.getPersistentData().m_128356_("DelayedInfectionBoom", level.m_46467_() + 10L);
        }
    }

    public static void checkDelayedInfectionBoom(LivingEntity entity, Level level) {
        // A target that fails the m_6084_ check keeps its boom key until
        // applyWitherSporeTickDamage clears it.
        if (!entity.m_6084_()) return;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_("DelayedInfectionBoom")) return;
        long boomTime = data.m_128454_("DelayedInfectionBoom");
        if (level.m_46467_() < boomTime) return;
        // The key is removed before the particles spawn, so each scheduled boom plays once.
        data.m_128473_("DelayedInfectionBoom");
        if (level instanceof ServerLevel sl) {
            for (int i = 0; i < 40; i++) {
                double angle = Math.PI * 2 * sl.f_46441_.m_188500_();
                double vertical = Math.PI * sl.f_46441_.m_188500_() - Math.PI / 2;
                // A smaller burst than the infection explosion: 40 particles at speeds from 0.1 to
                // 0.3, with a wider 0.5 jitter.
                double speed = 0.1 + sl.f_46441_.m_188500_() * 0.2;
                double dx = Math.cos(angle) * Math.cos(vertical) * speed;
                double dy = Math.sin(vertical) * speed;
                double dz = Math.sin(angle) * Math.cos(vertical) * speed;
                double lx = entity.m_20185_() + (sl.f_46441_.m_188500_() - 0.5) * 0.5;
                double ly = entity.m_20186_() + 0.5 + sl.f_46441_.m_188500_() * 0.5;
                double lz = entity.m_20189_() + (sl.f_46441_.m_188500_() - 0.5) * 0.5;
                sl.m_8767_(ModParticles.BLACK_SPORE.get(), lx, ly, lz, 1, dx, dy, dz, 0.02);
            }
        }
    }

    public static void playDeathSentenceEffect(LivingEntity target, Level level) {
        if (level instanceof ServerLevel sl) {
            for (int i = 0; i < 12; i++) {
                // Twelve runes spaced evenly 30 degrees apart on a ring of radius 0.4, placed 2.0
                // above the target, plus a packet with code 13.
                double angle = 2 * Math.PI * i / 12;
                double radius = 0.4;
                sl.m_8767_(ModParticles.JUDGMENT_RUNE.get(),
                        target.m_20185_() + Math.cos(angle) * radius,
                        target.m_20186_() + 2.0,
                        target.m_20189_() + Math.sin(angle) * radius,
                        1, 0, 0.02, 0, 0.01);
            }
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new ParticleTriggerPacket(13, target.m_19879_(),
                            target.m_20185_(), target.m_20186_(), target.m_20189_()));
        }
    }

    public static void playDeathSentenceShatterEffect(LivingEntity target, Level level) {
        if (level instanceof ServerLevel sl) {
            // Fifty-five runes start on a sphere of radius 0.3 centered 1.5 above the target. They
            // move outward along the same direction at 0.2 to 0.6, with an extra 0.3 upward.
            for (int i = 0; i < 55; i++) {
                double angle = sl.f_46441_.m_188500_() * Math.PI * 2;
                double vertical = sl.f_46441_.m_188500_() * Math.PI - Math.PI / 2;
                double speed = 0.2 + sl.f_46441_.m_188500_() * 0.4;
                sl.m_8767_(ModParticles.JUDGMENT_RUNE.get(),
                        target.m_20185_() + Math.cos(angle) * Math.cos(vertical) * 0.3,
                        target.m_20186_() + 1.5 + Math.sin(vertical) * 0.3,
                        target.m_20189_() + Math.sin(angle) * Math.cos(vertical) * 0.3,
                        1,
                        Math.cos(angle) * Math.cos(vertical) * speed,
                        Math.sin(vertical) * speed + 0.3,
                        Math.sin(angle) * Math.cos(vertical) * speed,
                        0.03);
            }
            // Fifteen vanilla particles are scattered at random angles, 0.5 to 2.0 out from the
            // target and 0 to 2.5 high.
            for (int i = 0; i < 15; i++) {
                double angle = sl.f_46441_.m_188500_() * Math.PI * 2;
                double radius = 0.5 + sl.f_46441_.m_188500_() * 1.5;
                double height = sl.f_46441_.m_188500_() * 2.5;
                sl.m_8767_(ParticleTypes.f_123810_,
                        target.m_20185_() + Math.cos(angle) * radius,
                        target.m_20186_() + height,
                        target.m_20189_() + Math.sin(angle) * radius,
                        1, 0, 0.05, 0, 0.01);
            }
        }
    }

    public static void playWitherSporeEffect(LivingEntity target, Level level) {
        if (level instanceof ServerLevel sl) {
            // Sixteen particles fill a box 1.2 wide, centered on the target and spanning 0.5 to
            // 1.5 above it.
            for (int i = 0; i < 16; i++) {
                sl.m_8767_(ModParticles.BLACK_SPORE.get(),
                        target.m_20185_() + (sl.f_46441_.m_188500_() - 0.5) * 1.2,
                        target.m_20186_() + 0.5 + sl.f_46441_.m_188500_() * 1.0,
                        target.m_20189_() + (sl.f_46441_.m_188500_() - 0.5) * 1.2,
                        1, 0, 0, 0, 0.01);
            }
        }
    }
}
