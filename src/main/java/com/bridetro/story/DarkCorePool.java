/*
 * Implements several ore mechanics: a weighted ore table built from the server's placed features
 * and block registry, refining stone into random ores, spreading an ore block into nearby stone,
 * extra ore drops on mining, and a timed crouch-to-break action. ORE_WEIGHTS is the shared table:
 * loadModOres fills it once, refineStone rolls against it, and isOreItem uses it as the membership
 * test that spreadOreToStone checks first. The timed action keeps a per-player MiningState in
 * MINING_STATES, mirrored into the player's persistent data, and startMining must run before
 * trackYuGongMining has anything to advance. Actions that change the world send
 * ParticleTriggerPacket ids, while the play...Effect methods emit particles directly.
 */
package com.bridetro.story;

import com.bridetro.init.ModParticles;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ParticleTriggerPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DarkCorePool {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Maps an ore item to its relative roll weight. LinkedHashMap keeps insertion order, which
     * fixes the order of the cumulative walk in refineStone, so entries from the feature pass come
     * before entries from the registry scan. Both scans check containsKey first, so a key is never
     * overwritten once present.
     */
    static final Map<Item, Integer> ORE_WEIGHTS = new LinkedHashMap<>();
    /**
     * Once set, every later loadModOres call returns at once; it is set after a finished load and
     * also after a caught failure.
     */
    private static boolean MOD_ORES_LOADED = false;

    /**
     * Block ids that isOreBlock accepts even when the block lacks the ore tag: nineteen ids across
     * ten entries. Only the value arrays are read in this class.
     */
    static final Map<String, String[]> ORE_TYPE_MAP = new LinkedHashMap<>();
    static {
        ORE_TYPE_MAP.put("coal", new String[]{"minecraft:coal_ore", "minecraft:deepslate_coal_ore"});
        ORE_TYPE_MAP.put("iron", new String[]{"minecraft:iron_ore", "minecraft:deepslate_iron_ore"});
        ORE_TYPE_MAP.put("copper", new String[]{"minecraft:copper_ore", "minecraft:deepslate_copper_ore"});
        ORE_TYPE_MAP.put("gold", new String[]{"minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore"});
        ORE_TYPE_MAP.put("redstone", new String[]{"minecraft:redstone_ore", "minecraft:deepslate_redstone_ore"});
        ORE_TYPE_MAP.put("lapis", new String[]{"minecraft:lapis_ore", "minecraft:deepslate_lapis_ore"});
        ORE_TYPE_MAP.put("diamond", new String[]{"minecraft:diamond_ore", "minecraft:deepslate_diamond_ore"});
        ORE_TYPE_MAP.put("emerald", new String[]{"minecraft:emerald_ore", "minecraft:deepslate_emerald_ore"});
        ORE_TYPE_MAP.put("nether_quartz", new String[]{"minecraft:nether_quartz_ore"});
        ORE_TYPE_MAP.put("netherite", new String[]{"minecraft:ancient_debris"});
    }

    /**
     * The minecraft:ores block tag, the first test in isOreBlock.
     */
    private static final TagKey<Block> ORES_TAG = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("minecraft", "ores"));

    // Weights come from the placed ore features of the running server; the block registry scan fills the gaps.
    public static void loadModOres() {
        if (MOD_ORES_LOADED) return;

        try {
            net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
            // Without a running server there is no registry access to read, so the method returns
            // before MOD_ORES_LOADED is set, and a later call tries again.
            if (server == null) {
                LOGGER.warn("[深黯之核] 碎石重铸：服务器未就绪，无法加载矿石权重");
                return;
            }

            RegistryAccess registryAccess = server.m_206579_();
            Registry<PlacedFeature> placedFeatureRegistry = registryAccess.m_175515_(Registries.f_256988_);

            for (Map.Entry<ResourceKey<PlacedFeature>, PlacedFeature> entry : placedFeatureRegistry.m_6579_()) {
                ResourceLocation featureLoc = entry.getKey().m_135782_();
                String featurePath = featureLoc.m_135815_().toLowerCase();
                String featureNamespace = featureLoc.m_135827_();

                // Only features whose lowercased path contains ore or mineral are weighed.
                // Features from the forge and curios namespaces are skipped, the same exclusion
                // fallbackScanOres applies to blocks.
                if (!featurePath.contains("ore") && !featurePath.contains("mineral")) continue;
                if (featureNamespace.equals("forge") || featureNamespace.equals("curios")) continue;

                PlacedFeature placedFeature = entry.getValue();
                int count = extractCountFromPlacement(placedFeature);
                // A feature with neither a CountPlacement nor a RarityFilter modifier gives 0 and
                // is skipped.
                if (count <= 0) continue;

                String oreType = extractOreType(featurePath);
                if (oreType == null) continue;

                Item oreItem = findOreItem(oreType, featureNamespace);
                // The first feature that resolves to an item sets its weight. Later features for
                // the same item are ignored, so an ore spread over several features keeps the
                // count of whichever one the registry iterates first.
                if (oreItem != null && oreItem != Items.f_41852_ && !ORE_WEIGHTS.containsKey(oreItem)) {
                    ORE_WEIGHTS.put(oreItem, count);
                }
            }

            // Both branches run the registry scan. When the feature pass found nothing, the scan
            // supplies the whole table; otherwise it only adds weight 10 for ore blocks the
            // feature pass missed.
            if (ORE_WEIGHTS.isEmpty()) {
                LOGGER.warn("[深黯之核] 碎石重铸：主扫描未找到任何矿石，使用备用扫描");
                fallbackScanOres();
            } else {

                fallbackScanOres();
            }

            MOD_ORES_LOADED = true;
            LOGGER.info("[深黯之核] 碎石重铸：已加载 " + ORE_WEIGHTS.size() + " 种矿石权重");

        } catch (Exception e) {
            // Any exception during the feature pass keeps whatever entries were already added,
            // tops them up with the registry scan and marks loading done, so the load is not
            // retried.
            LOGGER.error("[深黯之核] 碎石重铸：加载矿石权重失败，使用默认扫描");
            fallbackScanOres();
            MOD_ORES_LOADED = true;
        }
    }

    // Reads the private count/chance fields of the placement modifiers by their obfuscated names.
    private static int extractCountFromPlacement(PlacedFeature placedFeature) {
        // Modifiers are checked in list order, and the first CountPlacement or RarityFilter
        // decides the result; later modifiers are never looked at.
        if (placedFeature.f_191776_() == null) return 0;

        for (PlacementModifier modifier : placedFeature.f_191776_()) {
            if (modifier instanceof CountPlacement) {
                try {
                    Field countField = modifier.getClass().getDeclaredField("f_182400_");
                    countField.setAccessible(true);
                    IntProvider intProvider = (IntProvider) countField.get(modifier);
                    // The value from m_142739_ is floored at 1, so a provider reporting 0 still
                    // yields weight 1. Any reflection failure gives 10 instead.
                    return Math.max(1, intProvider.m_142739_());
                } catch (Exception e) {
                    return 10;
                }
            }
            if (modifier instanceof net.minecraft.world.level.levelgen.placement.RarityFilter) {
                try {
                    Field chanceField = modifier.getClass().getDeclaredField("f_182423_");
                    chanceField.setAccessible(true);
                    int chance = (int) chanceField.get(modifier);
                    // A chance of N becomes 100 / N in integer division, floored at 1: N = 7 gives
                    // 14, and N = 250 gives 0, raised to 1. N = 0 throws ArithmeticException,
                    // which the catch turns into 5, as it does for a reflection failure.
                    return Math.max(1, 100 / chance);
                } catch (Exception e) {
                    return 5;
                }
            }
        }
        // Returning 0 makes loadModOres skip the feature.
        return 0;
    }

    private static String extractOreType(String featurePath) {
        // Each replace removes every occurrence of its token anywhere in the path, not only at the
        // start or end. ore_diamond becomes diamond. ore_coal_upper becomes coal_upper, which
        // findOreItem then looks up as coal_upper_ore and similar names. A path made only of
        // removed tokens becomes empty and gives null.
        String type = featurePath
                .replace("ore_", "")
                .replace("_ore", "")
                .replace("nether_", "")
                .replace("deepslate_", "")
                .replace("end_", "")
                .replace("mineral_", "");
        return type.isEmpty() ? null : type;
    }

    private static Item findOreItem(String oreType, String namespace) {

        // For oreType iron, the candidates are iron_ore, deepslate_iron_ore and nether_iron_ore,
        // tried in that order. The first that exists and passes isOreBlock gives the item of that
        // block via m_5456_.
        String[] patterns = {
                oreType + "_ore",
                "deepslate_" + oreType + "_ore",
                "nether_" + oreType + "_ore"
        };

        for (String p : patterns) {
            // A lookup result equal to Blocks.f_50016_ is treated as not found here and throughout
            // the class.
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, p));
            if (block != Blocks.f_50016_ && isOreBlock(block.m_49966_())) {
                return block.m_5456_();
            }
        }

        // A feature from another namespace that has no matching block of its own falls back to the
        // same names under minecraft, so its weight is credited to the vanilla ore item.
        if (!"minecraft".equals(namespace)) {
            for (String p : patterns) {
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", p));
                if (block != Blocks.f_50016_ && isOreBlock(block.m_49966_())) {
                    return block.m_5456_();
                }
            }
        }

        return null;
    }

    private static void fallbackScanOres() {
        int added = 0;
        // Every registered block is visited. An ore block whose item is neither null nor
        // Items.f_41852_ is added only if its item is not yet in the table.
        for (Block block : ForgeRegistries.BLOCKS) {
            ResourceLocation blockLoc = ForgeRegistries.BLOCKS.getKey(block);
            if (blockLoc == null) continue;
            String ns = blockLoc.m_135827_();
            String path = blockLoc.m_135815_().toLowerCase();
            if (ns.equals("forge") || ns.equals("curios")) continue;

            BlockState state = block.m_49966_();
            if (isOreBlock(state)) {
                Item oreItem = block.m_5456_();
                if (oreItem == null || oreItem == Items.f_41852_) continue;
                if (!ORE_WEIGHTS.containsKey(oreItem)) {
                    // Every block added here gets the same weight 10, the same value
                    // extractCountFromPlacement uses when reading a count fails.
                    ORE_WEIGHTS.put(oreItem, 10);
                    added++;
                }
            }
        }
        LOGGER.info("[深黯之核] 碎石重铸：备用扫描补充了 " + added + " 种矿石");
    }

    public static void onDarkCoreTick(Player player, ItemStack stack, Level level) {

    }

    public static double getBlockRange(Player player) {

        return 0.0;
    }

    public static void onDarkCoreMine(Player player, ItemStack artifactStack, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Non-ore blocks end the method before anything is sent or given. This test runs before
        // the f_46443_ guard, so the block state is read whichever way that flag is set.
        if (!isOreBlock(state)) return;
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            if (player instanceof ServerPlayer serverPlayer) {
                // Id 15 goes to this player and to players tracking them, both at the mined
                // block's position.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new ParticleTriggerPacket(15, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            }
            ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                    new ParticleTriggerPacket(15, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));

        }

        // Drops are computed from the current state with the main-hand stack from m_21205_. The
        // server level is passed only when the level is a ServerLevel.
        List<ItemStack> drops = Block.m_49874_(state,
                level instanceof ServerLevel ? (ServerLevel) level : null,
                pos, null, player, player.m_21205_());

        // The block's drops are handed to the player twice on top of the normal drop.
        if (!drops.isEmpty()) {
            int multiplier = 2;
            for (int i = 0; i < multiplier; i++) {
                for (ItemStack drop : drops) {
                    // A fresh copy for each insertion keeps the two rounds from sharing one stack
                    // object. When the inventory call m_36054_ returns false, the copy goes to
                    // m_36176_ instead. For example, drops of one stack of two items give the
                    // player two more stacks of two.
                    ItemStack dropCopy = drop.m_41777_();
                    if (!player.m_150109_().m_36054_(dropCopy)) {
                        player.m_36176_(dropCopy, false);
                    }
                }
            }
        }
    }

    public static int getOreWeightSize() {
        // Counts distinct ore items in the table; it is 0 until loadModOres has added entries.
        return ORE_WEIGHTS.size();
    }

    public static boolean isOreBlock(BlockState state) {
        // The tag test comes first. Otherwise the block's registry id string, such as
        // minecraft:deepslate_gold_ore, is compared against every id in ORE_TYPE_MAP.
        if (state.m_204336_(ORES_TAG)) return true;
        ResourceLocation loc = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        // A block with no registry id is not counted as an ore.
        if (loc == null) return false;
        String blockId = loc.toString();
        for (String[] ids : ORE_TYPE_MAP.values()) {
            for (String id : ids) {
                if (id.equals(blockId)) return true;
            }
        }
        return false;
    }

    public static boolean isOreItem(ItemStack stack) {
        // Membership in ORE_WEIGHTS decides, so until loadModOres has filled the table, every
        // non-empty stack is rejected.
        if (stack.m_41619_()) return false;
        return ORE_WEIGHTS.containsKey(stack.m_41720_());
    }

    public static Block findOreBlockFromItem(ItemStack stack) {
        if (stack.m_41619_()) return Blocks.f_50016_;
        Item item = stack.m_41720_();

        // The direct route through Block.m_49814_ covers items whose block already passes
        // isOreBlock. Name matching is tried only when it fails.
        Block direct = Block.m_49814_(item);
        if (direct != Blocks.f_50016_ && isOreBlock(direct.m_49966_())) {
            return direct;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        if (itemId == null) return Blocks.f_50016_;

        String path = itemId.m_135815_();
        String ns = itemId.m_135827_();

        String base = path;
        // Only a leading raw_ is stripped. raw_iron gives base iron and the candidates iron_ore,
        // iron and raw_iron_ore, all in the item's own namespace; coal gives coal_ore, coal and
        // coal_ore again.
        if (base.startsWith("raw_")) base = base.substring(4);

        String[] candidates = {
                base + "_ore",
                base,
                path + "_ore"
        };

        for (String c : candidates) {
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(ns, c));
            if (block != Blocks.f_50016_ && isOreBlock(block.m_49966_())) {
                return block;
            }
        }

        // This is the not-found result that spreadOreToStone checks for.
        return Blocks.f_50016_;
    }

    public static void refineStone(Player player, ItemStack artifactStack, ItemStack stoneStack) {
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        // At most 64 stones are used per call, at 100 experience each: a stack of 80 uses 64 and
        // costs 6400, and a stack of 10 costs 1000.
        int stoneCount = Math.min(stoneStack.m_41613_(), 64);
        int expCost = 100 * stoneCount;

        // The full cost is checked against f_36079_ before anything changes, so nothing is
        // consumed when the player is short.
        if (player.f_36079_ < expCost) {
            player.m_5661_(Component.m_237113_(
                    "§c§l【碎石重铸】§f经验不足！需要" + expCost + "点经验"), true);
            return;
        }

        // The cost is deducted and the stones removed before any roll. A stack larger than 64
        // keeps the rest.
        player.m_6756_(-expCost);
        stoneStack.m_41774_(stoneCount);

        int totalWeight = 0;
        // The total is recomputed on every call, so it reflects whatever loadModOres has put in
        // the table by then.
        for (int w : ORE_WEIGHTS.values()) totalWeight += w;

        // Each consumed stone rolls one ore, weighted by its world generation frequency.
        for (int j = 0; j < stoneCount; j++) {
            // With weights coal 20, iron 10 and diamond 1 in that order, the total is 31. Roll 25
            // passes coal at 20 and stops at iron, where the running sum 30 exceeds it; only roll
            // 30 reaches diamond.
            int roll = level.f_46441_.m_188503_(totalWeight);
            int cumWeight = 0;
            // Items.f_42413_ is the result only if the walk ends without a match.
            Item selected = Items.f_42413_;
            for (Map.Entry<Item, Integer> entry : ORE_WEIGHTS.entrySet()) {
                cumWeight += entry.getValue();
                if (roll < cumWeight) {
                    selected = entry.getKey();
                    break;
                }
            }
            ItemStack result = new ItemStack(selected);
            // Each roll yields a single-item stack. A stack the inventory call rejects goes to
            // m_36176_.
            if (!player.m_150109_().m_36054_(result)) {
                player.m_36176_(result, false);
            }
        }

        // Id 17 is sent once, after all rolls, at the player's block position.
        if (level instanceof ServerLevel serverLevel) {
            BlockPos p = player.m_20183_();
            if (player instanceof ServerPlayer serverPlayer) {
                ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new ParticleTriggerPacket(17, p.m_123341_(), p.m_123342_(), p.m_123343_()));
            }
            ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> player),
                    new ParticleTriggerPacket(17, p.m_123341_(), p.m_123342_(), p.m_123343_()));
        }



        player.m_5661_(Component.m_237113_(
                "§a§l 碎石重铸完成！消耗 " + expCost + " 经验"), true);
    }

    public static void spreadOreToStone(Player player, ItemStack artifactStack, ItemStack oreStack, BlockPos targetPos) {
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        // The held stack must already be a key of ORE_WEIGHTS. The rejection message shows the
        // table size, which is 0 if loading never ran.
        if (!isOreItem(oreStack)) {
            player.m_5661_(Component.m_237113_(
                    "§c§l【矿物蔓延】§f手持物品不是可识别的矿石！矿石已加载数: " + ORE_WEIGHTS.size()), true);
            return;
        }

        // Raw or gem items only work when a block named from their id is found, as
        // findOreBlockFromItem describes.
        Block oreBlock = findOreBlockFromItem(oreStack);
        if (oreBlock == Blocks.f_50016_) {
            player.m_5661_(Component.m_237113_(
                    "§c§l【矿物蔓延】§f无法找到对应矿石方块！"), true);
            return;
        }

        int maxSpread = 25;
        int costPerOre = 200;
        int maxCost = 5000;
        int availableExp = player.f_36079_;

        // The affordable count is experience divided by 200, capped at 25: 1150 allows 5, 199
        // allows none, and 9000 allows 25.
        int canSpread = Math.min(maxSpread, availableExp / costPerOre);
        if (canSpread <= 0) {
            player.m_5661_(Component.m_237113_(
                    "§c§l【矿物蔓延】§f经验不足！每个矿石需要" + costPerOre + "经验"), true);
            return;
        }

        // The search covers a cube of radius 8 around the player's block, 17 by 17 by 17
        // positions. It collects only blocks of the three listed kinds that do not themselves pass
        // isOreBlock.
        int searchRadius = 8;
        BlockPos playerPos = player.m_20183_();
        List<BlockPos> foundStones = new ArrayList<>();

        for (BlockPos pos : BlockPos.m_121976_(
                playerPos.m_123341_() - searchRadius,
                playerPos.m_123342_() - searchRadius,
                playerPos.m_123343_() - searchRadius,
                playerPos.m_123341_() + searchRadius,
                playerPos.m_123342_() + searchRadius,
                playerPos.m_123343_() + searchRadius
        )) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50069_)
                    || state.m_60713_(Blocks.f_152550_)
                    || state.m_60713_(Blocks.f_50134_)) {
                if (!isOreBlock(state)) {
                    // The iterated position is mutable, so an immutable copy is stored.
                    foundStones.add(pos.m_7949_());
                }
            }
        }

        // Nearest stones are converted first.
        foundStones.sort(Comparator.comparingDouble(p -> p.m_123331_(playerPos)));

        int spreadCount = 0;
        for (BlockPos pos : foundStones) {
            if (spreadCount >= canSpread) break;
            // Each chosen stone is replaced by the default state of oreBlock from m_49966_, and no
            // more than canSpread are replaced.
            level.m_7731_(pos, oreBlock.m_49966_(), 3);
            spreadCount++;
        }

        if (spreadCount > 0) {
            // Experience is charged only for blocks actually converted: with 5 affordable and 3
            // stones found, 600 is deducted.
            int totalCost = spreadCount * costPerOre;
            player.m_6756_(-totalCost);

            player.m_5661_(Component.m_237113_(
                    "§a§l 矿物蔓延！已转化 " + spreadCount + " 个矿石，消耗 " + totalCost + " 经验"), true);

            if (level instanceof ServerLevel serverLevel) {
                double spreadY = player.m_20186_();
                if (player instanceof ServerPlayer serverPlayer) {
                    ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer),
                            new ParticleTriggerPacket(16, player.m_20185_(), spreadY, player.m_20189_()));
                }
                ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> player),
                        new ParticleTriggerPacket(16, player.m_20185_(), spreadY, player.m_20189_()));
            }
        } else {
            // This branch runs only when no candidate was found, since canSpread is positive at
            // this point. No experience is taken, and the message reports the radius and the
            // candidate count.
            BlockPos bp = player.m_20183_();
            String sample = "B:" + level.m_8055_(bp).m_60734_() + " ";
            sample += "S:" + level.m_8055_(bp.m_7495_()).m_60734_() + " ";
            sample += "F:" + foundStones.size();
            player.m_5661_(Component.m_237113_(
                    "§e§l 矿物蔓延 §7没有可转化的石头 (附近" + searchRadius + "格内找到" + foundStones.size() + "个可转化方块)"), true);
        }
    }

    /**
     * Per-player progress of the timed break: the target position, the game time it began, and an
     * active flag that only trackYuGongMining clears. Only pos and startTime are stored in
     * persistent data, so a state rebuilt from that data always starts active.
     */
    private static class MiningState {
        BlockPos pos;
        long startTime;
        boolean active;

        MiningState(BlockPos pos, long startTime) {
            this.pos = pos;
            this.startTime = startTime;
            this.active = true;
        }
    }

    private static MiningState loadFromNBT(Player player) {
        CompoundTag data = player.getPersistentData();
        // The presence of YuGongPosX alone decides whether a state exists; the other three keys
        // are read without checks of their own.
        if (data.m_128441_("YuGongPosX")) {
            BlockPos pos = new BlockPos(
                    data.m_128451_("YuGongPosX"),
                    data.m_128451_("YuGongPosY"),
                    data.m_128451_("YuGongPosZ")
            );
            long startTime = data.m_128454_("YuGongStartTime");
            return new MiningState(pos, startTime);
        }
        return null;
    }

    private static void saveToNBT(Player player, MiningState state) {
        CompoundTag data = player.getPersistentData();
        // Writes the same four keys that loadFromNBT reads and clearNBT removes.
        data.m_128405_("YuGongPosX", state.pos.m_123341_());
        data.m_128405_("YuGongPosY", state.pos.m_123342_());
        data.m_128405_("YuGongPosZ", state.pos.m_123343_());
        data.m_128356_("YuGongStartTime", state.startTime);
    }

    private static void clearNBT(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_("YuGongPosX");
        data.m_128473_("YuGongPosY");
        data.m_128473_("YuGongPosZ");
        data.m_128473_("YuGongStartTime");
    }

    /**
     * An in-memory cache keyed by player UUID and shared by all players. Each write also goes to
     * persistent data, so getOrLoadState can rebuild a missing entry.
     */
    private static final java.util.Map<java.util.UUID, MiningState> MINING_STATES = new java.util.HashMap<>();

    // Falls back to the player's persistent data when the state is not cached in memory.
    private static MiningState getOrLoadState(Player player) {
        java.util.UUID uuid = player.m_20148_();
        MiningState state = MINING_STATES.get(uuid);
        if (state == null) {
            state = loadFromNBT(player);
            if (state != null) {
                // Only a found state is cached, so for a player with nothing stored, every lookup
                // reads persistent data again.
                MINING_STATES.put(uuid, state);
            }
        }
        return state;
    }

    public static void startMining(Player player, BlockPos pos, long startTime) {
        // Replaces any earlier state for the player in both stores. updateMiningState does the
        // same with a new position and time, which restarts the 400-tick count.
        MiningState state = new MiningState(pos, startTime);
        MINING_STATES.put(player.m_20148_(), state);
        saveToNBT(player, state);
    }

    public static void stopMining(Player player) {
        // Clears both stores; clearMiningState does exactly the same.
        MINING_STATES.remove(player.m_20148_());
        clearNBT(player);
    }

    public static boolean isCurrentlyMining(Player player) {
        // Can load and cache a state from persistent data as a side effect.
        MiningState state = getOrLoadState(player);
        return state != null && state.active;
    }

    public static long getMiningStartTime(Player player) {
        MiningState state = getOrLoadState(player);
        // Returns 0 when the player has no state.
        return state != null ? state.startTime : 0;
    }

    public static BlockPos getLastMiningPosition(Player player) {
        MiningState state = getOrLoadState(player);
        return state != null ? state.pos : null;
    }

    public static void updateMiningState(Player player, BlockPos pos, long currentTime) {
        MiningState state = new MiningState(pos, currentTime);
        MINING_STATES.put(player.m_20148_(), state);
        saveToNBT(player, state);
    }

    public static void clearMiningState(Player player) {
        MINING_STATES.remove(player.m_20148_());
        clearNBT(player);
    }

    public static boolean hasActiveMining() {
        // True when any entry is cached, even one that has not been tracked yet. States held only
        // in persistent data are not counted.
        return !MINING_STATES.isEmpty();
    }

    // The player must keep crouching bare-handed for 400 ticks before the block disintegrates.
    public static void trackYuGongMining(Player player) {
        // Uses the same f_46443_ guard as refineStone and spreadOreToStone, the side where blocks
        // are broken and packets sent.
        if (player.m_9236_().f_46443_) return;

        MiningState state = getOrLoadState(player);

        if (state == null || !state.active) return;

        net.minecraft.world.level.Level level = player.m_9236_();
        // elapsed is the game time from m_46467_ minus the stored start.
        long elapsed = level.m_46467_() - state.startTime;
        LOGGER.debug("[愚公之韧] 追踪中 elapsed={}", elapsed);

        // On any tick that fails the condition, the state is cleared from memory and persistent
        // data, so progress starts over from the next startMining.
        if (!player.m_6047_() || !player.m_21205_().m_41619_()) {
            LOGGER.info("[愚公之韧] 停止：蹲下={} 空手={}", player.m_6047_(), player.m_21205_().m_41619_());
            stopMining(player);
            return;
        }

        // Id 19 goes only to this player, on ticks where elapsed is exactly 0, 15, 30 and so on up
        // to 390.
        if (elapsed % 15 == 0 && elapsed < 400 && state.active && level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new ParticleTriggerPacket(19, state.pos.m_123341_(), state.pos.m_123342_(), state.pos.m_123343_()));
        }

        if (elapsed >= 400 && state.active) {
            state.active = false;
            BlockPos pos = state.pos;

            LOGGER.info("[愚公之韧] 崩解！pos={}", pos);
            BlockState targetState = level.m_8055_(pos);
            // Block.m_49881_ is called with the player and ItemStack.f_41583_. A separate stack of
            // the block's own item then goes to Block.m_49840_ at pos, before m_7471_ removes the
            // block.
            Block.m_49881_(targetState, level, pos, null, player, ItemStack.f_41583_);
            ItemStack selfDrop = new ItemStack(targetState.m_60734_());
            // A block with no item form yields an empty stack, which is skipped.
            if (!selfDrop.m_41619_()) {
                Block.m_49840_(level, pos, selfDrop);
            }
            level.m_7471_(pos, false);

            if (level instanceof ServerLevel serverLevel) {
                if (player instanceof ServerPlayer serverPlayer) {
                    ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer),
                            new ParticleTriggerPacket(18, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                }
                ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> player),
                        new ParticleTriggerPacket(18, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));

            }

            player.m_5661_(Component.m_237113_(
                    "§6§l 愚公之韧！方块已崩解！"), true);

            // The finished state is removed from both stores, so the next tick finds nothing and
            // returns early.
            MINING_STATES.remove(player.m_20148_());
            clearNBT(player);
        } else if (state.active) {
            // Remaining seconds round up at 20 ticks each: elapsed 100 gives (300 + 19) / 20 = 15,
            // and elapsed 381 gives 38 / 20 = 1. Values of 5 or less switch the text to the red
            // color code.
            int remaining = (400 - (int) elapsed + 19) / 20;
            if (remaining <= 0) remaining = 1;
            String color = (remaining <= 5) ? "§c§l" : "§7";
            player.m_5661_(Component.m_237113_(
                            color + "⏳ 愚公之韧 §f" + remaining + " 秒"),
                    true);
        }
    }

    public static void onPlayerStopMining(Player player) {
        // Only the in-memory map is read, so a state held only in persistent data triggers no
        // effect; stopMining below still clears it.
        MiningState state = MINING_STATES.get(player.m_20148_());
        if (state != null && state.active) {
            BlockPos pos = state.pos;
            Level level = player.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                if (player instanceof ServerPlayer serverPlayer) {
                    ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer),
                            new ParticleTriggerPacket(18, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                }
                ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> player),
                        new ParticleTriggerPacket(18, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));

            } else {
                // When the level is not a ServerLevel, the crack effect runs directly instead of
                // sending id 18. That method does nothing unless f_46443_ is set.
                playYuGongCrackEffect(pos, level);
            }
        }
        stopMining(player);
    }

    public static BlockPos getPlayerLookingAt(Player player, double maxDistance) {
        // m_19907_ is called with the given distance, 1.0F and false. A hit of any type other than
        // BLOCK gives null.
        HitResult hit = player.m_19907_(maxDistance, 1.0F, false);
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            return ((BlockHitResult) hit).m_82425_();
        }
        return null;
    }

    public static void playHeavyVeinEchoEffect(BlockPos pos, Level level) {
        // Every play...Effect method except playDevourEffect returns at once unless f_46443_ is
        // set, so on the other side they do nothing.
        if (!level.f_46443_) return;
        for (int i = 0; i < 8; i++) {
            // Eight points 45 degrees apart around the block center. Inner particles at radius 0.5
            // move outward, while outer ones at radius 0.8 get only an upward offset.
            double angle = 2 * Math.PI * i / 8;
            level.m_7106_(ModParticles.SCULK_PULSE.get(),
                    pos.m_123341_() + 0.5 + Math.cos(angle) * 0.5,
                    pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5 + Math.sin(angle) * 0.5,
                    Math.cos(angle) * 0.05, 0.05, Math.sin(angle) * 0.05);
            level.m_7106_(ModParticles.SCULK_BLUE_WAVE.get(),
                    pos.m_123341_() + 0.5 + Math.cos(angle) * 0.8,
                    pos.m_123342_() + 0.3,
                    pos.m_123343_() + 0.5 + Math.sin(angle) * 0.8,
                    0, 0.03, 0);
        }
    }

    public static void playRefineStoneEffect(BlockPos pos, Level level) {
        if (!level.f_46443_) return;
        // Twenty stone fragments start from one point 0.3 above the block's base center, in random
        // directions with horizontal offset 0.3 to 0.8. Ten gold fragments follow with their
        // horizontal offset halved.
        for (int i = 0; i < 20; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = 0.3 + level.f_46441_.m_188500_() * 0.5;
            level.m_7106_(ModParticles.STONE_DEBRIS.get(),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.3, pos.m_123343_() + 0.5,
                    Math.cos(angle) * dist, 0.15 + level.f_46441_.m_188500_() * 0.2, Math.sin(angle) * dist);
        }
        for (int i = 0; i < 10; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = 0.2 + level.f_46441_.m_188500_() * 0.6;
            level.m_7106_(ModParticles.GOLD_DEBRIS.get(),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5 + level.f_46441_.m_188500_() * 0.5, pos.m_123343_() + 0.5,
                    Math.cos(angle) * dist * 0.5, 0.05 + level.f_46441_.m_188500_() * 0.1, Math.sin(angle) * dist * 0.5);
        }
    }

    public static void playSpreadOreEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        // Twenty evenly spaced angles, each at a random radius of 1 to 3 around the player, placed
        // 0.1 above the player's height coordinate.
        for (int i = 0; i < 20; i++) {
            double angle = 2 * Math.PI * i / 20;
            double radius = 1.0 + level.f_46441_.m_188500_() * 2.0;
            level.m_7106_(ModParticles.SCULK_BLUE_WAVE.get(),
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + 0.1,
                    player.m_20189_() + Math.sin(angle) * radius,
                    0, 0.05, 0);
        }
    }

    public static void playYuGongTickEffect(BlockPos pos, Level level) {
        if (!level.f_46443_) return;
        // Four stone and three gold fragments are scattered up to 0.4 from the block center
        // horizontally, with small random motion.
        for (int i = 0; i < 4; i++) {
            level.m_7106_(ModParticles.STONE_DEBRIS.get(),
                    pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.8,
                    pos.m_123342_() + 0.3 + level.f_46441_.m_188500_() * 0.5,
                    pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.8,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06, 0.05 + level.f_46441_.m_188500_() * 0.08, (level.f_46441_.m_188500_() - 0.5) * 0.06);
        }
        for (int i = 0; i < 3; i++) {
            level.m_7106_(ModParticles.GOLD_DEBRIS.get(),
                    pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.8,
                    pos.m_123342_() + 0.3 + level.f_46441_.m_188500_() * 0.5,
                    pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.8,
                    (level.f_46441_.m_188500_() - 0.5) * 0.04, 0.04, (level.f_46441_.m_188500_() - 0.5) * 0.04);
        }
    }

    public static void playYuGongCrackEffect(BlockPos pos, Level level) {
        if (!level.f_46443_) return;
        // Four layers: 12 stone fragments on jittered angles, a ring of 16 gold cracks, 20 gold
        // fragments, and 12 block particles. The last layer uses the state at pos when called, so
        // it shows whatever block is there at that moment.
        for (int i = 0; i < 12; i++) {
            double angle = 2 * Math.PI * i / 12 + level.f_46441_.m_188500_() * 0.5;
            double dist = 0.2 + level.f_46441_.m_188500_() * 0.4;
            level.m_7106_(ModParticles.STONE_DEBRIS.get(),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    Math.cos(angle) * dist, 0.15 + level.f_46441_.m_188500_() * 0.2, Math.sin(angle) * dist);
        }
        for (int i = 0; i < 16; i++) {
            double angle = 2 * Math.PI * i / 16;
            double radius = 0.3 + level.f_46441_.m_188500_() * 0.6;
            level.m_7106_(ModParticles.GOLD_CRACK.get(),
                    pos.m_123341_() + 0.5 + Math.cos(angle) * radius,
                    pos.m_123342_() + 0.4 + level.f_46441_.m_188500_() * 0.3,
                    pos.m_123343_() + 0.5 + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.04, 0.04, Math.sin(angle) * 0.04);
        }
        for (int i = 0; i < 20; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = 0.2 + level.f_46441_.m_188500_() * 0.4;
            level.m_7106_(ModParticles.GOLD_DEBRIS.get(),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5 + level.f_46441_.m_188500_() * 0.4, pos.m_123343_() + 0.5,
                    Math.cos(angle) * dist * 0.7, 0.1 + level.f_46441_.m_188500_() * 0.15, Math.sin(angle) * dist * 0.7);
        }
        BlockState state = level.m_8055_(pos);
        for (int i = 0; i < 12; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = 0.15 + level.f_46441_.m_188500_() * 0.3;
            level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    pos.m_123341_() + 0.5 + Math.cos(angle) * dist,
                    pos.m_123342_() + 0.5 + level.f_46441_.m_188500_() * 0.3,
                    pos.m_123343_() + 0.5 + Math.sin(angle) * dist,
                    Math.cos(angle) * 0.05, 0.03, Math.sin(angle) * 0.05);
        }
    }

    public static void playShadowTouchEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        // Six smoke particles at random angles and distances up to 6 from the player, at heights
        // up to 1.5 above the player's height coordinate.
        double range = 6.0;
        for (int i = 0; i < 6; i++) {
            double angle = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            double dist = level.f_46441_.m_188500_() * range;
            level.m_7106_(ModParticles.DARK_SMOKE.get(),
                    player.m_20185_() + dist * Math.cos(angle),
                    player.m_20186_() + level.f_46441_.m_188500_() * 1.5,
                    player.m_20189_() + dist * Math.sin(angle),
                    0, 0.05, 0);
        }
    }

    public static void playVoidRiftEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        double range = 8.0;
        // Thirty angles 12 degrees apart, each at a random radius of 0.5 to 8.5, moving outward at
        // 0.1.
        for (int i = 0; i < 30; i++) {
            double angle = 2 * Math.PI * i / 30;
            double radius = 0.5 + level.f_46441_.m_188500_() * range;
            level.m_7106_(ModParticles.DARK_SMOKE.get(),
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + level.f_46441_.m_188500_() * 2.0,
                    player.m_20189_() + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.1, 0.05, Math.sin(angle) * 0.1);
        }
    }

    public static void playDevourEffect(Player player, Level level) {
        // Unlike the other effects, this one needs a ServerLevel and goes through m_8767_. It
        // makes 15 calls with count 1 and random spread; on any other level it does nothing.
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            for (int i = 0; i < 15; i++) {
                serverLevel.m_8767_(ModParticles.BLACK_SPORE.get(),
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        1, (serverLevel.f_46441_.m_188500_() - 0.5) * 0.5, (serverLevel.f_46441_.m_188500_() - 0.5) * 0.1, (serverLevel.f_46441_.m_188500_() - 0.5) * 0.5, 0.02);
            }
        }
    }

    public static void playDarkPulseEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        double range = 12.0;
        // Forty particles on a fixed circle of radius 12 at 9-degree steps, one unit above the
        // player, each pushed outward at 0.3.
        for (int i = 0; i < 40; i++) {
            double angle = 2 * Math.PI * i / 40;
            level.m_7106_(ModParticles.BLACK_FOG.get(),
                    player.m_20185_() + Math.cos(angle) * range,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + Math.sin(angle) * range,
                    Math.cos(angle) * 0.3, 0.1, Math.sin(angle) * 0.3);
        }
    }

    public static void playArrowBlockedEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        // An eight-point ring of radius 0.5, one unit above the player, moving outward and upward
        // at 0.1.
        for (int i = 0; i < 8; i++) {
            double angle = 2 * Math.PI * i / 8;
            level.m_7106_(ModParticles.PURPLE_ENERGY_RING.get(),
                    player.m_20185_() + Math.cos(angle) * 0.5,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + Math.sin(angle) * 0.5,
                    Math.cos(angle) * 0.1, 0.1, Math.sin(angle) * 0.1);
        }
    }

    public static void playPhantomRepelEffect(LivingEntity phantom, Level level) {
        if (!level.f_46443_) return;
        // A twelve-point ring of radius 1 around the given entity, one unit above it, rising at
        // 0.1.
        for (int i = 0; i < 12; i++) {
            double angle = 2 * Math.PI * i / 12;
            level.m_7106_(ModParticles.DARK_SMOKE.get(),
                    phantom.m_20185_() + Math.cos(angle) * 1.0,
                    phantom.m_20186_() + 1.0,
                    phantom.m_20189_() + Math.sin(angle) * 1.0,
                    0, 0.1, 0);
        }
    }
}
