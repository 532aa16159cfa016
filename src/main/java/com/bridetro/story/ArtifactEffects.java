/*
 * Routes the legend artifact a player holds to per-artifact pool classes and manages the attribute
 * modifiers that artifact grants. Stats come from ModEvents as base attributes plus named special
 * effects. applyArtifactAttributes adds them as modifiers keyed by a UUID derived from the
 * artifact id, and clearArtifactAttributes and clearAllArtifactAttributes rebuild the same UUIDs
 * to remove them, so the derivation must stay identical in all three. Tick, hurt, attack, kill and
 * mine events read the artifact id from the stack and compare it against the id constants to call
 * the matching pool method. Damage reduction is computed here as a multiplier, and a fixed table
 * maps vanilla ore block ids to ore type keys for the ore checks.
 */
package com.bridetro.story;

import com.bridetro.BrideTro;
import com.bridetro.event.ModEvents;
import com.bridetro.item.LegendArtifactItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Central dispatcher for artifact effects.
 * Applies the base attribute modifiers and routes events to the per-artifact pool classes.
 */
public class ArtifactEffects {

    // ==================== Artifact IDs ====================
    public static final String ARTIFACT_SCALES = "artifact_end_scales";
    /**
     * These ids are the values the dispatch methods compare against. They are also hashed into
     * modifier UUIDs, so renaming one changes which modifiers a later clear can find.
     */
    public static final String ARTIFACT_WITHER_STAR = "artifact_wither_star";
    public static final String ARTIFACT_DARK_CORE = "artifact_dark_core";
    public static final String ARTIFACT_SILENT_BLADE = "artifact_silent_blade";
    public static final String ARTIFACT_UNDYING_SOUL = "artifact_undying_soul";
    public static final String ARTIFACT_LIFE_STRING = "artifact_life_string";
    public static final String ARTIFACT_CAUSALITY_RING = "artifact_causality_ring";

    // ==================== Special effect config lookup ====================
    private static ModEvents.EffectConfig getEffectConfig(String effectName) {
        // Returns null for a name with no config, and every caller treats that null as nothing to
        // apply or clear.
        return ModEvents.getEffectConfigs().get(effectName);
    }

    // ==================== Attribute modifier helpers ====================

    /**
     * Applies an attribute modifier, replacing any existing modifier with the same UUID.
     */
    public static void applyModifier(
            LivingEntity entity,
            Attribute attribute,
            UUID uuid,
            String name,
            double amount,
            AttributeModifier.Operation op,
            boolean transient_
    ) {
        // A null entity or attribute, or an entity with no instance for that attribute, makes this
        // a silent no-op.
        if (entity == null || attribute == null) return;

        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;

        // Any modifier already under this UUID is removed before adding, so calling this
        // repeatedly with a new amount replaces the old value instead of leaving two modifiers
        // with one UUID.
        AttributeModifier existing = instance.m_22111_(uuid);
        if (existing != null) {
            instance.m_22130_(existing);
        }

        AttributeModifier modifier = new AttributeModifier(uuid, name, amount, op);
        // transient_ selects m_22118_ to add the modifier, otherwise m_22125_ is used; the
        // six-argument overload always passes false.
        if (transient_) {
            instance.m_22118_(modifier);
        } else {
            instance.m_22125_(modifier);
        }
    }

    // Overload: transient = false
    public static void applyModifier(
            LivingEntity entity,
            Attribute attribute,
            UUID uuid,
            String name,
            double amount,
            AttributeModifier.Operation op
    ) {
        applyModifier(entity, attribute, uuid, name, amount, op, false);
    }

    /**
     * Removes the attribute modifier with the given UUID, if present.
     */
    public static void removeModifier(
            LivingEntity entity,
            Attribute attribute,
            UUID uuid
    ) {
        // Uses the same lookup chain as applyModifier and does nothing when the entity, attribute,
        // instance or modifier is absent.
        if (entity == null || attribute == null) return;
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(uuid);
        if (existing != null) {
            instance.m_22130_(existing);
        }
    }

    /**
     * Checks whether the entity is a hostile mob.
     */
    private static boolean isHostile(LivingEntity entity) {
        if (entity instanceof Monster) return true;
        if (entity instanceof Slime) return true;
        if (entity instanceof SpellcasterIllager) return true;
        if (entity instanceof Phantom) return true;
        if (entity instanceof Zoglin) return true;
        if (entity instanceof Guardian) return true;
        if (entity instanceof ElderGuardian) return true;
        if (entity instanceof WitherBoss) return true;
        if (entity instanceof EnderDragon) return true;
        return false;
    }

    /**
     * Number of weighted ore types (delegated to DarkCorePool).
     */
    public static int getOreWeightSize() {
        return DarkCorePool.getOreWeightSize();
    }

    // ==================== Ore inference helper ====================

    /**
     * Infers the raw material item for an ore block:
     * 1. raw_<ore>
     * 2. <ore>, if its name looks like a raw material
     * 3. <ore>_crystal / <ore>_shard
     * 4. fallback: the block's own item
     */
    private static Item inferRawMaterial(net.minecraft.resources.ResourceLocation blockLoc) {
        String namespace = blockLoc.m_135827_();
        String path = blockLoc.m_135815_();
        // Strip common prefixes/suffixes to get the ore name
        String oreName = path
                .replace("ore_", "")
                .replace("_ore", "")
                .replace("deepslate_", "")
                .replace("nether_", "")
                .replace("mineral_", "")
                .replace("_mineral", "");

        // 1. raw_<ore>
        Item rawItem = ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation(namespace, "raw_" + oreName));
        if (rawItem != null && rawItem != Items.f_41852_) return rawItem;

        // 2. <ore>, only if the name suggests a raw material
        Item directItem = ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation(namespace, oreName));
        if (directItem != null && directItem != Items.f_41852_) {
            String itemName = oreName.toLowerCase();
            if (itemName.contains("raw") || itemName.contains("crystal") ||
                    itemName.contains("shard") || itemName.contains("gem") ||
                    itemName.contains("dust") || itemName.contains("cluster")) {
                return directItem;
            }
        }

        // 3. <ore>_crystal / _shard
        Item crystalItem = ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation(namespace, oreName + "_crystal"));
        if (crystalItem != null && crystalItem != Items.f_41852_) return crystalItem;

        Item shardItem = ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation(namespace, oreName + "_shard"));
        if (shardItem != null && shardItem != Items.f_41852_) return shardItem;

        // 4. Fallback: the block's own item
        return ForgeRegistries.ITEMS.getValue(blockLoc);
    }

    // ==================== Ore type mapping ====================
    private static final Map<String, String[]> ORE_TYPE_MAP = new HashMap<>();
    // Display names of ore types
    private static final Map<String, String> ORE_NAMES = new HashMap<>();

    static {
        // Each ore type key lists the exact registry ids that count as that type. Ids must be
        // unique across entries because getOreType returns the first match it meets, and HashMap
        // iteration order is unspecified. nether_gold_ore is its own type and is not part of gold.
        ORE_TYPE_MAP.put("coal", new String[]{"minecraft:coal_ore", "minecraft:deepslate_coal_ore"});
        ORE_TYPE_MAP.put("iron", new String[]{"minecraft:iron_ore", "minecraft:deepslate_iron_ore"});
        ORE_TYPE_MAP.put("copper", new String[]{"minecraft:copper_ore", "minecraft:deepslate_copper_ore"});
        ORE_TYPE_MAP.put("gold", new String[]{"minecraft:gold_ore", "minecraft:deepslate_gold_ore"});
        ORE_TYPE_MAP.put("lapis", new String[]{"minecraft:lapis_ore", "minecraft:deepslate_lapis_ore"});
        ORE_TYPE_MAP.put("redstone", new String[]{"minecraft:redstone_ore", "minecraft:deepslate_redstone_ore"});
        ORE_TYPE_MAP.put("diamond", new String[]{"minecraft:diamond_ore", "minecraft:deepslate_diamond_ore"});
        ORE_TYPE_MAP.put("emerald", new String[]{"minecraft:emerald_ore", "minecraft:deepslate_emerald_ore"});
        ORE_TYPE_MAP.put("nether_gold", new String[]{"minecraft:nether_gold_ore"});
        ORE_TYPE_MAP.put("netherite", new String[]{"minecraft:ancient_debris"});
        ORE_TYPE_MAP.put("quartz", new String[]{"minecraft:nether_quartz_ore"});
        ORE_NAMES.put("coal", "\u7164\u77ff");
        ORE_NAMES.put("iron", "\u94c1\u77ff");
        ORE_NAMES.put("copper", "\u94dc\u77ff");
        ORE_NAMES.put("gold", "\u91d1\u77ff");
        ORE_NAMES.put("lapis", "\u9752\u91d1\u77f3\u77ff");
        ORE_NAMES.put("redstone", "\u7ea2\u77f3\u77ff");
        ORE_NAMES.put("diamond", "\u94bb\u77f3\u77ff");
        ORE_NAMES.put("emerald", "\u7eff\u5b9d\u77f3\u77ff");
        ORE_NAMES.put("nether_gold", "\u4e0b\u754c\u91d1\u77ff");
        ORE_NAMES.put("netherite", "\u8fdc\u53e4\u6b8b\u9ab8");
        ORE_NAMES.put("quartz", "\u4e0b\u754c\u77f3\u82f1\u77ff");
    }

    // ==================== Core methods ====================

    public static String getArtifactId(ItemStack stack) {
        // A null id means the stack carries no artifact, and every entry point below then returns
        // without any effect; getDamageReduction returns the damage unchanged.
        return LegendArtifactItem.getArtifactId(stack);
    }
    public static boolean isValidArtifact(String artifactId) {
        // An id counts as valid only when ModEvents has stats for it.
        return ModEvents.getStats(artifactId) != null;
    }
    public static ModEvents.ArtifactStats getStats(String artifactId) {
        return ModEvents.getStats(artifactId);
    }

    // ==================== Per-tick dispatch ====================

    /**
     * Dispatches the player tick to the pool class of the held artifact.
     */
    public static void onPlayerTick(Player player, ItemStack artifactStack) {
        // Ids with no case fall through the switch with no effect. LIFE_STRING has an explicit
        // empty case, and CausalityPool is the only handler not given the stack.
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return;

        Level level = player.m_9236_();

        switch (artifactId) {
            case ARTIFACT_SCALES -> EndScalesPool.onScalesTick(player, artifactStack, level);
            case ARTIFACT_WITHER_STAR -> WitherHeartPool.onWitherHeartTick(player, artifactStack, level);
            case ARTIFACT_DARK_CORE -> DarkCorePool.onDarkCoreTick(player, artifactStack, level);
            case ARTIFACT_SILENT_BLADE -> SilentBladePool.onSilentBladeTick(player, artifactStack, level);
            case ARTIFACT_UNDYING_SOUL -> UndyingSoulPool.onUndyingSoulTick(player, artifactStack, level);
            case ARTIFACT_CAUSALITY_RING -> CausalityPool.onCausalityTick(player, level);
            case ARTIFACT_LIFE_STRING -> {
                // No tick effect
            }
        }
    }

    // ==================== Apply / clear attribute modifiers ====================

    /**
     * Applies the artifact's base attributes and special effects to the player.
     * Each special effect gets its own UUID derived from the artifact UUID and the effect name.
     */
    public static void applyArtifactAttributes(Player player, ItemStack artifactStack) {
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return;

        ModEvents.ArtifactStats stats = getStats(artifactId);
        // Returning here when there is nothing to apply also skips the undying soul setup at the
        // end of this method.
        if (stats == null || (stats.attributes().isEmpty() && (stats.specialEffects() == null || stats.specialEffects().isEmpty()))) return;

        // The same id always yields the same UUID: the int hashCode is sign-extended into the high
        // 64 bits, and the low 64 bits are that value XORed with 0x5DEECE66DL. Both clear methods
        // rebuild it the same way, so any change here must be mirrored there or existing modifiers
        // can no longer be found.
        UUID artifactUuid = new UUID(
                artifactId.hashCode(),
                artifactId.hashCode() ^ 0x5DEECE66DL
        );

        // Remove leftover armor/toughness modifiers from the scales
        if (ARTIFACT_SCALES.equals(artifactId)) {
            // Removes modifiers under this UUID from Attributes.f_22284_ and f_22285_ before the
            // base loop runs. If the scales' stats still list either attribute, the loop adds it
            // back with the current value.
            clearLegacyScalesModifiers(player, artifactUuid);
        }

        // ---------- 1. Base attributes ----------
        for (Map.Entry<Attribute, Double> entry : stats.attributes().entrySet()) {
            Attribute attribute = entry.getKey();
            double value = entry.getValue();
            // A null key is skipped rather than passed to the attribute lookup.
            if (attribute == null) continue;
            applyAttributeModifier(player, attribute, value, artifactUuid, artifactId);
        }

        // ---------- 2. Special effects ----------
        if (stats.specialEffects() != null) {
            for (Map.Entry<String, Double> entry : stats.specialEffects().entrySet()) {
                String effectName = entry.getKey();
                double value = entry.getValue();
                // Each effect is added only when its modifier is not already present, so calling
                // this every tick leaves existing effect modifiers as they are.
                applySpecialEffect(player, artifactUuid, artifactId, effectName, value);
            }
        }
        // ---------- 3. Artifact-specific setup ----------
        if (ARTIFACT_UNDYING_SOUL.equals(artifactId)) {
            // Passing true applies the undying soul tag; clearAllArtifactAttributes removes the
            // unbreaking through UndyingSoulPool.removeArtifactUnbreaking.
            UndyingSoulPool.applyDurabilityImmuneTag(player, true);
        }
    }

    /**
     * Applies a base attribute modifier, replacing the previous one.
     */
    private static void applyAttributeModifier(
            Player player,
            Attribute attribute,
            double value,
            UUID artifactUuid,
            String artifactId
    ) {
        // Unlike applySpecialEffect, this always removes and re-adds the modifier, so a changed
        // stat value takes effect on the next call.
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;

        String modifierName = "artifact_" + artifactId;
        AttributeModifier existing = instance.m_22111_(artifactUuid);
        if (existing != null) {
            instance.m_22130_(existing);
        }

        // The operation is chosen per attribute by getModifierOperation rather than being stored
        // in the stats.
        AttributeModifier.Operation op = getModifierOperation(attribute, value);
        AttributeModifier newModifier = new AttributeModifier(artifactUuid, modifierName, value, op);
        instance.m_22125_(newModifier);
    }

    /**
     * Removes old armor and toughness modifiers left by the scales.
     */
    private static void clearLegacyScalesModifiers(Player player, UUID artifactUuid) {
        // Only modifiers under the scales' own UUID are removed, and any other modifiers on these
        // two attributes stay in place.
        AttributeInstance armorInstance = player.m_21051_(Attributes.f_22284_);
        if (armorInstance != null) {
            AttributeModifier oldArmorMod = armorInstance.m_22111_(artifactUuid);
            if (oldArmorMod != null) {
                armorInstance.m_22130_(oldArmorMod);
            }
        }
        AttributeInstance toughnessInstance = player.m_21051_(Attributes.f_22285_);
        if (toughnessInstance != null) {
            AttributeModifier oldToughnessMod = toughnessInstance.m_22111_(artifactUuid);
            if (oldToughnessMod != null) {
                toughnessInstance.m_22130_(oldToughnessMod);
            }
        }
    }

    /**
     * Looks up an attributeslib attribute by name, falling back to the given attribute.
     *
     * @param attributeslibName attribute path in the attributeslib namespace
     * @param fallback         attribute used when attributeslib has none
     */
    private static Attribute getAttributeWithFallback(String attributeslibName, Attribute fallback) {
        // Looks up attributeslib:<name> in the Forge attribute registry. When the lookup yields
        // null, fallback is returned, and fallback may itself be null.
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(
                new ResourceLocation("attributeslib", attributeslibName)
        );
        return attr != null ? attr : fallback;
    }

    /**
     * Returns the attribute instance of a special effect, or null if it is event-handled or missing.
     */
    private static AttributeInstance getSpecialEffectAttributeInstance(Player player, String effectName) {
        ModEvents.EffectConfig config = getEffectConfig(effectName);
        if (config == null) return null;

        // Event-handled effects have no attribute instance here, and the null result tells both
        // the apply and clear paths to skip the modifier route.
        if (config.isEventHandled()) return null;

        Attribute attr;
        // When attributeslibName is set, that attribute is preferred and fallbackAttr is used only
        // if it is missing. When it is unset, fallbackAttr is used directly.
        if (config.attributeslibName() != null) {
            attr = getAttributeWithFallback(config.attributeslibName(), config.fallbackAttr());
        } else {
            attr = config.fallbackAttr();
        }
        if (attr == null) return null;
        return player.m_21051_(attr);
    }

    /**
     * Applies a special effect as an attribute modifier using the effect config.
     */
    private static void applySpecialEffect(Player player, UUID artifactUuid, String artifactId,
                                           String effectName, double value) {
        ModEvents.EffectConfig config = getEffectConfig(effectName);
        if (config == null) return;
        if (config.isEventHandled()) return;
        AttributeInstance instance = getSpecialEffectAttributeInstance(player, effectName);
        if (instance == null) return;

        // Separate UUID per effect, derived from the artifact UUID and the effect name
        UUID effectUuid = new UUID(
                artifactUuid.getMostSignificantBits() ^ effectName.hashCode(),
                artifactUuid.getLeastSignificantBits()
        );

        // Already applied
        if (instance.m_22111_(effectUuid) != null) return;

        String modifierName = "artifact_" + artifactId + "_" + effectName;
        AttributeModifier modifier = new AttributeModifier(effectUuid, modifierName, value, config.operation());
        instance.m_22125_(modifier);

        // Reach changes must be synced to the client explicitly
        if ("reach".equals(effectName) && player instanceof ServerPlayer serverPlayer) {
            // Sends a ClientboundUpdateAttributesPacket carrying just this instance for the
            // player's entity id, through the ServerPlayer field f_8906_. A Player that is not a
            // ServerPlayer skips the send and the log line.
            serverPlayer.f_8906_.m_9829_(new ClientboundUpdateAttributesPacket(
                    serverPlayer.m_19879_(), List.of(instance)
            ));
            BrideTro.LOGGER.info("[bridetro] \u6df1\u9eef\u4e4b\u6838\uff1a\u6210\u529f\u6dfb\u52a0\u65b9\u5757\u8303\u56f4\u4fee\u9970\u7b26 +{}\uff0c\u5df2\u53d1\u9001\u540c\u6b65\u6570\u636e\u5305", value);
        }
    }

    /**
     * Removes a special effect modifier; for event-handled damage reduction also removes the legacy modifier.
     */
    private static void clearSpecialEffect(Player player, UUID artifactUuid, String artifactId,
                                           String effectName) {
        ModEvents.EffectConfig config = getEffectConfig(effectName);
        if (config == null) return;

        // For event-handled effects, only damage_reduction has anything to remove. Its modifier on
        // ModEvents.DAMAGE_REDUCTION may sit under either of two UUIDs, and both are removed if
        // present. Other event-handled effects return with nothing done.
        if (config.isEventHandled()) {
            if ("damage_reduction".equals(effectName)) {
                AttributeInstance instance = player.m_21051_(ModEvents.DAMAGE_REDUCTION.get());
                if (instance != null) {
                    UUID oldUuid = new UUID(
                            artifactUuid.getMostSignificantBits() ^ effectName.hashCode(),
                            artifactUuid.getLeastSignificantBits()
                    );
                    AttributeModifier oldMod = instance.m_22111_(oldUuid);
                    if (oldMod != null) instance.m_22130_(oldMod);

                    // nameUUIDFromBytes gives the same UUID for the same bytes on every run, so
                    // this fixed string always finds the same modifier.
                    UUID legacyUuid = UUID.nameUUIDFromBytes("scales_final_damage_reduction".getBytes());
                    AttributeModifier legacyMod = instance.m_22111_(legacyUuid);
                    if (legacyMod != null) instance.m_22130_(legacyMod);
                }
            }
            return;
        }

        AttributeInstance instance = getSpecialEffectAttributeInstance(player, effectName);
        if (instance == null) return;

        // Must match the formula in applySpecialEffect exactly, or the modifier added there is
        // never found.
        UUID effectUuid = new UUID(
                artifactUuid.getMostSignificantBits() ^ effectName.hashCode(),
                artifactUuid.getLeastSignificantBits()
        );
        AttributeModifier existing = instance.m_22111_(effectUuid);
        if (existing != null) {
            instance.m_22130_(existing);
            // Sync the removed reach modifier to the client
            if ("reach".equals(effectName) && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket(
                        serverPlayer.m_19879_(), java.util.List.of(instance)
                ));
                BrideTro.LOGGER.info("[bridetro] \u6df1\u9eef\u4e4b\u6838\uff1a\u5df2\u79fb\u9664\u65b9\u5757\u8303\u56f4\u4fee\u9970\u7b26\uff0c\u5df2\u53d1\u9001\u540c\u6b65\u6570\u636e\u5305");
            }
        }
    }

    /**
     * Chooses the modifier operation for a base attribute.
     */
    private static AttributeModifier.Operation getModifierOperation(Attribute attribute, double value) {
        // When the attribute has no registry key, the id-string comparisons below see an empty
        // string and never match.
        ResourceLocation attrLoc = ForgeRegistries.ATTRIBUTES.getKey(attribute);
        String attrPath = attrLoc != null ? attrLoc.m_135815_() : "";
        boolean isAttributeslibAttr = attrLoc != null && "attributeslib".equals(attrLoc.m_135827_());

        // Rules are checked in order and the first match wins. f_22284_ and f_22285_ get
        // MULTIPLY_TOTAL, so a stat of 0.2 scales the final total by 1.2.
        if (attribute == Attributes.f_22284_ || attribute == Attributes.f_22285_) {
            return AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
        // ADDITION adds the value as a flat amount, so 0.15 adds exactly 0.15. These attributes
        // are matched either by the ModEvents registry object or by their attributeslib id string.
        if (attribute == Attributes.f_22278_ || attribute == Attributes.f_22286_
                || attribute == ModEvents.DAMAGE_REDUCTION.get() || attribute == ModEvents.EXPERIENCE_GAINED.get()
                || "attributeslib:experience_gained".equals(attrLoc != null ? attrLoc.toString() : "")) {
            return AttributeModifier.Operation.ADDITION;
        }
        if (attribute == Attributes.f_22281_) {
            return AttributeModifier.Operation.MULTIPLY_BASE;
        }
        // MULTIPLY_BASE adds value times the base, so 0.5 on a base of 1.0 adds 0.5.
        if (attribute == ModEvents.MINING_SPEED.get()
                || "attributeslib:mining_speed".equals(attrLoc != null ? attrLoc.toString() : "")) {
            return AttributeModifier.Operation.MULTIPLY_BASE;
        }
        // For f_22276_, the operation is inferred from the value itself. Above 1.0 it is a flat
        // amount, so 4.0 adds 4. At 1.0 or less it is a fraction of the base, so 0.25 adds a
        // quarter of the base. A flat bonus of exactly 1 is therefore read as +100% of the base.
        if (attribute == Attributes.f_22276_) {
            return value > 1.0 ? AttributeModifier.Operation.ADDITION : AttributeModifier.Operation.MULTIPLY_BASE;
        }
        // Any attribute not listed above defaults to MULTIPLY_BASE, so its stat values act as
        // fractions of the base.
        return AttributeModifier.Operation.MULTIPLY_BASE;
    }

    // ==================== Clear all artifact modifiers ====================

    public static void clearAllArtifactAttributes(Player player) {
        // Records whether an f_22276_ modifier was actually removed, so health is clamped only
        // when the maximum may have dropped.
        boolean hasMaxHealthChange = false;

        // Walks every registered artifact rather than only the held one, so leftovers from any
        // artifact are cleared. Ids the player never held simply find no modifier.
        for (String artifactId : ModEvents.getAllArtifactIds()) {
            ModEvents.ArtifactStats stats = ModEvents.getStats(artifactId);
            // Runs before the stats check, so the undying soul's unbreaking removal happens even
            // when its stats have nothing else to clear.
            if (ARTIFACT_UNDYING_SOUL.equals(artifactId)) {
                UndyingSoulPool.removeArtifactUnbreaking(player);
            }
            if (stats == null || (stats.attributes().isEmpty() && (stats.specialEffects() == null || stats.specialEffects().isEmpty()))) continue;

            // Same derivation as in applyArtifactAttributes; the two must stay in sync.
            UUID artifactUuid = new UUID(
                    artifactId.hashCode(),
                    artifactId.hashCode() ^ 0x5DEECE66DL
            );

            // Base attributes
            for (Map.Entry<Attribute, Double> entry : stats.attributes().entrySet()) {
                Attribute attribute = entry.getKey();
                AttributeInstance instance = player.m_21051_(attribute);
                if (instance == null) continue;

                AttributeModifier existing = instance.m_22111_(artifactUuid);
                if (existing != null) {
                    instance.m_22130_(existing);
                    if (attribute == Attributes.f_22276_) {
                        hasMaxHealthChange = true;
                    }
                }
            }

            // Special effects
            if (stats.specialEffects() != null) {
                for (String effectName : stats.specialEffects().keySet()) {
                    clearSpecialEffect(player, artifactUuid, artifactId, effectName);
                }
            }
        }

        // Clamp health to the new maximum
        if (hasMaxHealthChange) {
            // Current health above the new maximum is lowered to it; for example, health 24 with
            // the maximum back at 20 becomes 20.
            float maxHealth = (float) player.m_21133_(Attributes.f_22276_);
            if (player.m_21223_() > maxHealth) {
                player.m_21153_(maxHealth);
            }
        }

        // Remove the damage reduction display modifier
        Attribute reductionAttr = ModEvents.DAMAGE_REDUCTION.get();
        AttributeInstance reductionInstance = player.m_21051_(reductionAttr);
        if (reductionInstance != null) {
            // This fixed name-based UUID on DAMAGE_REDUCTION is removed no matter which artifact
            // was held.
            UUID displayUuid = UUID.nameUUIDFromBytes("damage_reduction_display".getBytes());
            AttributeModifier displayMod = reductionInstance.m_22111_(displayUuid);
            if (displayMod != null) {
                reductionInstance.m_22130_(displayMod);
            }
        }
    }

    public static void clearArtifactAttributes(Player player, String oldArtifactId) {
        // oldArtifactId must be non-null, and an empty id means there is no previous artifact, so
        // the method returns at once.
        if (oldArtifactId.isEmpty()) return;

        ModEvents.ArtifactStats oldStats = getStats(oldArtifactId);
        // Returning here also skips removing CurrentArtifact at the end, so that key stays when
        // the old artifact has no stats or nothing to clear.
        if (oldStats == null || (oldStats.attributes().isEmpty() && (oldStats.specialEffects() == null || oldStats.specialEffects().isEmpty()))) return;

        UUID artifactUuid = new UUID(
                oldArtifactId.hashCode(),
                oldArtifactId.hashCode() ^ 0x5DEECE66DL
        );

        // Base attributes
        for (Map.Entry<Attribute, Double> entry : oldStats.attributes().entrySet()) {
            Attribute attribute = entry.getKey();
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance != null) {
                AttributeModifier existing = instance.m_22111_(artifactUuid);
                if (existing != null) {
                    instance.m_22130_(existing);
                }
            }
        }

        // Special effects
        if (oldStats.specialEffects() != null) {
            for (String effectName : oldStats.specialEffects().keySet()) {
                clearSpecialEffect(player, artifactUuid, oldArtifactId, effectName);
            }
        }

        // The clamp runs whenever the old artifact listed f_22276_ in its base attributes, whether
        // or not a modifier was actually present.
        if (oldStats.attributes().containsKey(Attributes.f_22276_)) {
            float maxHealth = (float) player.m_21133_(Attributes.f_22276_);
            if (player.m_21223_() > maxHealth) {
                player.m_21153_(maxHealth);
            }
        }

        // The CurrentArtifact key is removed from persistent data only after the modifiers are
        // gone.
        player.getPersistentData().m_128473_("CurrentArtifact");
    }

    /**
     * Returns the ore type of a block.
     * @param state block state
     * @return ore type key (e.g. "coal", "iron"), or null if the block is not a known ore
     */
    public static String getOreType(BlockState state) {
        // Takes the block's registry id, for example minecraft:deepslate_iron_ore, and scans every
        // listed id; here the matching key "iron" is returned. Ores from other namespaces and any
        // block not in ORE_TYPE_MAP give null.
        ResourceLocation location = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (location == null) return null;
        String blockId = location.toString();
        for (Map.Entry<String, String[]> entry : ORE_TYPE_MAP.entrySet()) {
            for (String oreId : entry.getValue()) {
                if (oreId.equals(blockId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the block is a known ore.
     */
    public static boolean isOreBlock(BlockState state) {
        return getOreType(state) != null;
    }

    public static boolean isOreItem(ItemStack stack) {
        return DarkCorePool.isOreItem(stack);
    }

    /**
     * Checks whether the stack is a block item of a known ore.
     */
    public static boolean isOreBlockItem(ItemStack stack) {
        // Empty stacks and non-block items are rejected first. Blocks.f_50016_ is then excluded
        // before the block's default state goes through isOreBlock.
        if (stack.m_41619_()) return false;
        if (!(stack.m_41720_() instanceof BlockItem blockItem)) return false;
        Block block = blockItem.m_40614_();
        return block != Blocks.f_50016_ && isOreBlock(block.m_49966_());
    }

    public static double getBlockRange(Player player) {
        // Reads the current total of forge:block_reach, which includes its modifiers. Returns 4.5
        // when that attribute is not registered or the player has no instance of it.
        net.minecraft.resources.ResourceLocation blockReachId = new net.minecraft.resources.ResourceLocation("forge", "block_reach");
        Attribute blockReach = ForgeRegistries.ATTRIBUTES.getValue(blockReachId);
        if (blockReach != null) {
            AttributeInstance instance = player.m_21051_(blockReach);
            if (instance != null) return instance.m_22135_();
        }
        return 4.5;
    }


    // ==================== Event dispatch ====================

    /**
     * Called when the player is hurt.
     */
    public static void onPlayerHurt(Player player, ItemStack artifactStack, DamageSource source, float amount) {
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return;

        Level level = player.m_9236_();

        // End scales: reflect half of the damage back at the attacker
        if (artifactId.equals(ARTIFACT_SCALES) && !level.f_46443_) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity livingAttacker) {
                // Half the incoming amount is reflected, so 9 damage deals 4.5 back, and %.1f
                // shows it in the message as 4.5.
                float counterDamage = amount * 0.5f;
                attacker.m_6469_(level.m_269111_().m_269425_(), counterDamage);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11894_, SoundSource.PLAYERS, 1f, 1f);
                EndScalesPool.onDragonRetaliation(player, livingAttacker, level);
                player.m_5661_(
                        Component.m_237113_("\u00a76\u00a7l \u9f99\u606f\u53cd\u51fb\uff01\u9020\u6210" +
                                String.format("%.1f", counterDamage) + "\u70b9\u4f24\u5bb3\uff01"), true
                );
            }
        }
    }

    /**
     * Returns the damage after the artifact's reduction.
     */
    public static float getDamageReduction(Player player, ItemStack artifactStack, float originalDamage, DamageSource source) {
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return originalDamage;

        ModEvents.ArtifactStats stats = getStats(artifactId);
        if (stats == null) return originalDamage;

        // Reductions multiply rather than add. damage_reduction 0.3 gives a factor of 0.7, and the
        // scales' extra factor is 0.9, so 10 damage becomes 10 * 0.7 * 0.9 = 6.3.
        float damageMultiplier = 1.0f;

        // Base damage reduction
        Double baseReduction = stats.specialEffects().get("damage_reduction");
        // Missing, zero or negative values leave the multiplier at 1, and a value of exactly 1
        // cancels the damage entirely.
        if (baseReduction != null && baseReduction > 0) {
            damageMultiplier *= (1.0f - baseReduction.floatValue());
        }

        // End scales: extra reduction while sneaking
        if (ARTIFACT_SCALES.equals(artifactId) && player.m_6047_()) {
            damageMultiplier *= 0.9f;
        }

        return originalDamage * damageMultiplier;
    }

    /**
     * Dispatches a player attack.
     */
    public static void onAttack(Player player, ItemStack artifactStack, LivingEntity target) {
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return;

        Level level = player.m_9236_();

        // Only the scales, wither star and silent blade react to attacks, and only the silent
        // blade also receives the stack.
        switch (artifactId) {
            case ARTIFACT_SCALES -> EndScalesPool.onScalesAttack(player, target, level);
            case ARTIFACT_WITHER_STAR -> WitherHeartPool.onWitherHeartAttack(player, target, level);
            case ARTIFACT_SILENT_BLADE -> SilentBladePool.onSilentBladeAttack(player, artifactStack, target, level);
        }
    }

    /**
     * Dispatches a player kill.
     */
    public static void onPlayerKill(Player player, ItemStack artifactStack, LivingEntity killed) {
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return;

        Level level = player.m_9236_();

        // Only the wither star and silent blade react to kills; every other id does nothing.
        switch (artifactId) {
            case ARTIFACT_WITHER_STAR -> WitherHeartPool.onWitherHeartKill(player, killed, level);
            case ARTIFACT_SILENT_BLADE -> SilentBladePool.onSilentBladeKill(player, level);
        }
    }

    /**
     * Dispatches a mined block.
     */
    public static void onPlayerMine(Player player, ItemStack artifactStack, BlockPos pos) {
        String artifactId = getArtifactId(artifactStack);
        if (artifactId == null) return;

        Level level = player.m_9236_();

        // Only the dark core has a mining effect, and it gets both the stack and the mined
        // position.
        if (artifactId.equals(ARTIFACT_DARK_CORE)) {
            DarkCorePool.onDarkCoreMine(player, artifactStack, pos);
        }
    }
}
