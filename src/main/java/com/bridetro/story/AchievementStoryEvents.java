/*
 * Unlocks numbered achievement stories for server-side players by listening to Forge events (block
 * breaks, crafting, smelting, deaths, block and entity clicks, dimension changes, taming,
 * mounting, fishing, pickups) and to a player tick check that runs once every 40 game ticks. Each
 * handler fetches the player's PlayerStoryData capability, skips stories already unlocked, and
 * calls unlockStory when a condition matches; unlockStory records the id, hands out reward items
 * and sends chat lines. Static concurrent maps and sets keyed by player UUID hold timed progress
 * (swimming, jumping) and markers for scans that already succeeded. cleanupPlayer empties them all
 * and has to be called from outside when a player leaves.
 */
package com.bridetro.story;

import com.bridetro.BrideTro;
import com.bridetro.init.ModItems;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bridetro")
public class AchievementStoryEvents {

    // ==================== 状态追踪（线程安全） ====================
    private static final Map<UUID, Long> swimStartTick = new ConcurrentHashMap<>();
    /**
     * Number of consecutive tick samples in which the player was moving upward, each within 60
     * ticks of the previous one; read and reset by the story 17 check.
     */
    private static final Map<UUID, Integer> jumpCounter = new ConcurrentHashMap<>();
    /**
     * Game time of the last upward sample counted in jumpCounter; used to decide whether the next
     * sample continues the streak or starts a new one.
     */
    private static final Map<UUID, Long> lastJumpTick = new ConcurrentHashMap<>();
    /**
     * Holds a player once a geode scan succeeds, so later breaks of the trigger blocks skip the
     * 729-block scan.
     */
    private static final Set<UUID> amethystChecked = ConcurrentHashMap.newKeySet();
    /**
     * Holds a player while a bell ring is being checked; the entry is removed again when the
     * village test fails, so only a successful ring leaves it set.
     */
    private static final Set<UUID> bellTried = ConcurrentHashMap.newKeySet();

    // 地形结构已检测标记（防止重复触发）
    private static final Set<UUID> iglooChecked = ConcurrentHashMap.newKeySet();
    /**
     * Each structureNNChecked set matches the story id in its name; a UUID is added only when that
     * structure scan finds its blocks, and the tick handler tests the set before scanning again.
     */
    private static final Set<UUID> structure24Checked = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> structure25Checked = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> structure26Checked = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> structure33Checked = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> structure34Checked = ConcurrentHashMap.newKeySet();

    // ==================== 方块破坏 ====================
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only ServerPlayer breakers are handled, so story state is changed on the server only.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // A player without the story capability is skipped entirely; every handler here repeats
        // this null check.
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;
        UUID uuid = player.m_20148_();

        // 1 空手破坏原木
        if (!data.isAchievementStoryUnlocked(1)) {
            BlockState state = event.getState();
            // Both tests must pass: the broken block's state is in the given block tag and the
            // main-hand item is empty (m_41619_ serves as the empty check, as at the relic step
            // below).
            if (state.m_204336_(BlockTags.f_13106_) && player.m_21205_().m_41619_()) {
                unlockStory(player, data, 1);
            }
        }

        // 11 收获成熟作物
        if (!data.isAchievementStoryUnlocked(11)) {
            BlockState state = event.getState();
            // Only one exact block type is checked; the age property is then read from it.
            if (state.m_60734_() == Blocks.f_50092_) {
                // The try/catch keeps a missing age property from aborting the handler, so the
                // story 35 check below still runs after the warning is logged.
                try {
                    int age = state.m_61143_(CropBlock.f_52244_);
                    // An age of 7 or more counts as fully grown; a block broken at age 6 unlocks
                    // nothing.
                    if (age >= 7) {
                        unlockStory(player, data, 11);
                    }
                } catch (Exception e) {
                    // 如果 AGE 属性不可用，跳过
                    BrideTro.LOGGER.warn("Crop age check failed: {}", e.getMessage());
                }
            }
        }

        // 35 紫晶洞穴：破坏紫水晶相关方块
        if (!data.isAchievementStoryUnlocked(35) && !amethystChecked.contains(uuid)) {
            // Only breaking one of these two block types starts the geode scan; other blocks never
            // reach checkAmethystGeode.
            if (event.getState().m_60734_() == Blocks.f_152490_ ||
                    event.getState().m_60734_() == Blocks.f_152491_) {
                checkAmethystGeode(player, data, event.getPos());
            }
        }
    }

    /**
     * Counts three block types in the 9x9x9 cube (729 positions) centred on the broken block and
     * unlocks story 35 when at least five are found. For example, four matches do nothing and
     * leave amethystChecked unset, so the next qualifying break scans again.
     */
    private static void checkAmethystGeode(ServerPlayer player, PlayerStoryData data, BlockPos pos) {
        // 检查周围是否有足够的紫水晶方块（避免误触发）
        int amethystCount = 0;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    Block block = player.m_9236_().m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_152490_ || block == Blocks.f_152491_ || block == Blocks.f_152492_) {
                        amethystCount++;
                    }
                }
            }
        }
        if (amethystCount >= 5) {
            // The marker is set before unlocking, so the guard in onBlockBreak blocks any further
            // scans even if unlockStory returns early for an unknown story id.
            amethystChecked.add(player.m_20148_());
            unlockStory(player, data, 35);
        }
    }

    // ==================== 物品制作 ====================
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        // Each story below is tested on its own, so one crafting result is compared against every
        // still-locked recipe group.
        ItemStack crafted = event.getCrafting();

        // 2、13、19、14、50 合成特定物品
        if (!data.isAchievementStoryUnlocked(2)) {
            if (crafted.m_150930_(Items.f_42422_)) {
                unlockStory(player, data, 2);
            }
        }
        if (!data.isAchievementStoryUnlocked(13)) {
            if (crafted.m_150930_(Items.f_42614_)) {
                unlockStory(player, data, 13);
            }
        }
        if (!data.isAchievementStoryUnlocked(19)) {
            // Any one of these four items is enough for story 19.
            if (crafted.m_150930_(Items.f_42407_) || crafted.m_150930_(Items.f_42408_)
                    || crafted.m_150930_(Items.f_42462_) || crafted.m_150930_(Items.f_42463_)) {
                unlockStory(player, data, 19);
            }
        }
        if (!data.isAchievementStoryUnlocked(14)) {
            if (crafted.m_150930_(Items.f_42573_)) {
                unlockStory(player, data, 14);
            }
        }

        if (!data.isAchievementStoryUnlocked(50)) {
            // Any of these nine items unlocks story 50.
            if (crafted.m_150930_(Items.f_42393_) || crafted.m_150930_(Items.f_42395_) || crafted.m_150930_(Items.f_42396_) || crafted.m_150930_(Items.f_42394_) || crafted.m_150930_(Items.f_42397_) || crafted.m_150930_(Items.f_42480_) || crafted.m_150930_(Items.f_42481_) || crafted.m_150930_(Items.f_42482_) || crafted.m_150930_(Items.f_42483_)) {
                unlockStory(player, data, 50);
            }
        }
    }

    // ==================== 物品烧制 ====================
    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        // 3 第一次烧炼任意物品
        if (!data.isAchievementStoryUnlocked(3)) {
            // Story 3 needs no item test: any smelting event unlocks it, while story 12 below
            // needs one of six specific results.
            unlockStory(player, data, 3);
        }
        // 12 烹饪食物
        if (!data.isAchievementStoryUnlocked(12)) {
            // 检查烧制的是否是食物
            ItemStack smelted = event.getSmelting();
            if (smelted.m_150930_(Items.f_42486_) || smelted.m_150930_(Items.f_42580_) ||
                    smelted.m_150930_(Items.f_42582_) || smelted.m_150930_(Items.f_42659_) ||
                    smelted.m_150930_(Items.f_42530_) || smelted.m_150930_(Items.f_42531_)) {
                unlockStory(player, data, 12);
            }
        }
    }

    // ==================== 生物死亡（击杀） ====================
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // 20 第一次死亡
        if (event.getEntity() instanceof ServerPlayer player) {
            // The victim's own story 20 is handled first and does not depend on the killer, so a
            // player killed by another player triggers both this and the killer's checks below.
            PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
            if (data != null && !data.isAchievementStoryUnlocked(20)) {
                unlockStory(player, data, 20);
            }
        }

        // Only deaths credited to a ServerPlayer through the damage source's m_7639_ continue;
        // environmental deaths stop here.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        LivingEntity dead = event.getEntity();

        // 30 第一次击败袭击队长
        if (!data.isAchievementStoryUnlocked(30)) {
            // 袭击队长是掠夺者且为巡逻队长
            if (dead.m_6095_() == EntityType.f_20513_) {
                // The cast to Pillager depends on the entity type comparison just above; story 30
                // needs the m_33067_ flag on that entity to be true.
                boolean isCaptain = ((Pillager) dead).m_33067_();
                if (isCaptain) {
                    unlockStory(player, data, 30);
                }
            }
        }

        // 37、38、39、40 首次击杀特定生物
        if (!data.isAchievementStoryUnlocked(37)) {
            // Stories 37 to 40 each compare the victim's type with a single entity type, so a kill
            // matches at most one of them.
            if (dead.m_6095_() == EntityType.f_20568_) {
                unlockStory(player, data, 37);
            }
        }
        if (!data.isAchievementStoryUnlocked(38)) {
            if (dead.m_6095_() == EntityType.f_20563_) {
                unlockStory(player, data, 38);
            }
        }
        if (!data.isAchievementStoryUnlocked(39)) {
            if (dead.m_6095_() == EntityType.f_20453_) {
                unlockStory(player, data, 39);
            }
        }
        if (!data.isAchievementStoryUnlocked(40)) {
            if (dead.m_6095_() == EntityType.f_20551_) {
                unlockStory(player, data, 40);
            }
        }
        // 41 击杀特定生物时背包中已有特定物品
        if (!data.isAchievementStoryUnlocked(41)) {
            if (dead.m_6095_() == EntityType.f_20497_) {
                // Walks the player inventory list f_35974_ for the item; the break stops after the
                // first match so unlockStory runs once. Story 41 can also unlock through
                // onPickupItem.
                for (ItemStack stack : player.m_150109_().f_35974_) {
                    if (stack.m_150930_(Items.f_42679_)) {
                        unlockStory(player, data, 41);
                        break;
                    }
                }
            }
        }

        // 42、43、44、46、47、49 首次击杀特定生物
        if (!data.isAchievementStoryUnlocked(42)) {
            // Stories 42 to 49 follow the same pattern: a single type comparison per story and no
            // extra conditions.
            if (dead.m_6095_() == EntityType.f_20521_) {
                unlockStory(player, data, 42);
            }
        }
        if (!data.isAchievementStoryUnlocked(43)) {
            if (dead.m_6095_() == EntityType.f_20509_) {
                unlockStory(player, data, 43);
            }
        }
        if (!data.isAchievementStoryUnlocked(44)) {
            if (dead.m_6095_() == EntityType.f_20518_) {
                unlockStory(player, data, 44);
            }
        }
        if (!data.isAchievementStoryUnlocked(46)) {
            if (dead.m_6095_() == EntityType.f_20565_) {
                unlockStory(player, data, 46);
            }
        }
        if (!data.isAchievementStoryUnlocked(47)) {
            if (dead.m_6095_() == EntityType.f_20496_) {
                unlockStory(player, data, 47);
            }
        }
        if (!data.isAchievementStoryUnlocked(49)) {
            if (dead.m_6095_() == EntityType.f_217015_) {
                unlockStory(player, data, 49);
            }
        }
    }

    // ==================== 交互（使用方块） ====================
    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        // The state is read from the level at the clicked position, and every check in this
        // handler uses this one state.
        BlockState state = player.m_9236_().m_8055_(event.getPos());

        // 4 右键床
        if (!data.isAchievementStoryUnlocked(4)) {
            // Any block whose class is BedBlock matches, not just one type.
            if (state.m_60734_() instanceof BedBlock) {
                unlockStory(player, data, 4);
            }
        }

        // 8 手持特定物品右键特定方块
        if (!data.isAchievementStoryUnlocked(8)) {
            if (state.m_60734_() == Blocks.f_50255_) {
                ItemStack held = player.m_21205_();
                // Story 8 requires the clicked block type and one of three items in the main hand
                // together.
                if (held.m_150930_(Items.f_42589_) || held.m_150930_(Items.f_42590_) || held.m_150930_(Items.f_42593_)) {
                    unlockStory(player, data, 8);
                }
            }
        }

        // 23 在村庄中敲钟
        if (!data.isAchievementStoryUnlocked(23)) {
            if (state.m_60734_() == Blocks.f_50680_) {
                UUID uuid = player.m_20148_();
                // The bell marker is added before the village test and removed again on failure. A
                // ring outside a village therefore leaves no trace and the next ring retries,
                // while a successful ring leaves the marker set.
                if (!bellTried.contains(uuid)) {
                    bellTried.add(uuid);
                    if (isInVillage(player)) {
                        unlockStory(player, data, 23);
                    } else {
                        bellTried.remove(uuid);
                    }
                }
            }
        }
        // 7 右键特定方块
        if (!data.isAchievementStoryUnlocked(7)) {
            // Story 7 unlocks on any right click of this block type, whatever is held.
            if (state.m_60734_() == Blocks.f_50201_) {
                unlockStory(player, data, 7);
            }
        }

        // 打开沉船宝箱（31）和埋藏的宝藏箱（32）
        if (!data.isAchievementStoryUnlocked(31) || !data.isAchievementStoryUnlocked(32)) {
            // Stories 31 and 32 share one block entity lookup; only chest block entities are
            // inspected.
            BlockEntity be = player.m_9236_().m_7702_(event.getPos());
            if (be instanceof ChestBlockEntity chest) {
                // The chest's saved data is read with the "LootTable" key, and the value decides
                // which story applies.
                CompoundTag tag = chest.m_187482_();
                // 如果包含 LootTable 标签，则根据其内容判断
                String lootTable = tag.m_128461_("LootTable");
                // Story 32 needs an exact match with the buried treasure table id.
                if (!data.isAchievementStoryUnlocked(32) && "minecraft:chests/buried_treasure".equals(lootTable)) {
                    unlockStory(player, data, 32);
                }
                // Story 31 accepts any id beginning with the shipwreck prefix, for example
                // "minecraft:chests/shipwreck_supply".
                if (!data.isAchievementStoryUnlocked(31) && lootTable.startsWith("minecraft:chests/shipwreck")) {
                    unlockStory(player, data, 31);
                }
            }
        }
    }

    /**
     * Samples a 7x7 grid with 16-block spacing (offsets -48 to 48) at the player's own Y level
     * only, 49 positions in all, and returns true at the first of three block types. For example,
     * a bell at dx=10 falls between grid points and is missed, as is any block one level above the
     * feet.
     */
    private static boolean isInVillage(ServerPlayer player) {
        // 简单的村庄检测：周围是否有钟等村庄方块
        BlockPos pos = player.m_20183_();
        Level level = player.m_9236_();
        for (int dx = -48; dx <= 48; dx += 16) {
            for (int dz = -48; dz <= 48; dz += 16) {
                BlockPos checkPos = pos.m_7918_(dx, 0, dz);
                if (level.m_8055_(checkPos).m_60734_() == Blocks.f_50680_ ||
                        level.m_8055_(checkPos).m_60734_() == Blocks.f_50166_ ||
                        level.m_8055_(checkPos).m_60734_() == Blocks.f_152587_) {
                    return true;
                }
            }
        }
        return false;
    }

    // ==================== 玩家每tick（处理持续状态） ====================
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases; keeping only END handles each
        // tick once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // 每两秒检查一次（避免频繁消耗）
        if (player.m_9236_().m_46467_() % 40 != 0) return;

        // Code from here on runs only when level time is a multiple of 40, so each timed check
        // samples every 40 ticks and conditions are noticed up to 40 ticks late.
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        UUID uuid = player.m_20148_();
        Level level = player.m_9236_();

        // 22 到达 Y≥200 的高处
        if (!data.isAchievementStoryUnlocked(22)) {
            // Compares the exact Y coordinate returned by m_20186_, so 199.9 does not count.
            if (player.m_20186_() >= 200) {
                unlockStory(player, data, 22);
            }
        }
        // 16 游泳满30秒
        if (!data.isAchievementStoryUnlocked(16) && player.m_20069_()) {
            // The first in-water sample stores the start time, and later samples compare against
            // it. For example, a start at 1200 unlocks on the sample at 1800 (600 ticks later, the
            // sixteenth sample).
            long tick = player.m_9236_().m_46467_();
            Long start = swimStartTick.get(uuid);
            if (start == null) {
                swimStartTick.put(uuid, tick);
            } else if (tick - start >= 600) {
                unlockStory(player, data, 16);
                swimStartTick.remove(uuid);
            }
        } else {
            // The else branch runs whenever the player is out of water or story 16 is already
            // unlocked, so leaving the water even briefly resets the swim timer.
            swimStartTick.remove(uuid);
        }

        // 17 跳跃10次
        if (!data.isAchievementStoryUnlocked(17)) {
            // A sample counts as a jump when the player is off the ground with positive vertical
            // velocity.
            if (!player.m_20096_() && player.m_20184_().f_82480_ > 0.0D) {
                long tick = player.m_9236_().m_46467_();
                Long last = lastJumpTick.get(uuid);
                int count = jumpCounter.getOrDefault(uuid, 0);
                // Because samples are 40 ticks apart, the next counted sample at +40 extends the
                // streak, while a gap to +80 or more restarts at 1. For example, upward samples at
                // 400, 440, ..., 760 reach 10 and unlock; if 480 is on the ground, the sample at
                // 520 is 80 ticks after 440 and resets the count.
                if (last == null || tick - last >= 60) {
                    count = 1;
                } else {
                    count++;
                }
                jumpCounter.put(uuid, count);
                lastJumpTick.put(uuid, tick);
                if (count >= 10) {
                    unlockStory(player, data, 17);
                    // Both maps are cleared after unlocking because story 17 is no longer checked
                    // and nothing else would remove them before cleanupPlayer.
                    jumpCounter.remove(uuid);
                    lastJumpTick.remove(uuid);
                }
            }
        }

        // 18 潜行时8格内有以自己为目标的敌对生物
        if (!data.isAchievementStoryUnlocked(18)) {
            // Requires sneaking (m_6144_) at the sample moment and at least one Monster within the
            // box grown by 8.0 whose m_5448_() is this player.
            if (player.m_6144_()) {
                List<Monster> nearby = player.m_9236_().m_6443_(Monster.class,
                        player.m_20191_().m_82400_(8.0),
                        m -> m.m_5448_() == player);
                if (!nearby.isEmpty()) {
                    unlockStory(player, data, 18);
                }
            }
        }

        // 28 第一次进入末地
        if (!data.isAchievementStoryUnlocked(28)) {
            // Compares the current dimension key with Level.f_46430_; unlike story 27 there is no
            // event for this, so the tick sample picks it up.
            if (level.m_46472_() == Level.f_46430_) {
                unlockStory(player, data, 28);
            }
        }

        // 48 在 Y<-30 的深处站在特定方块上
        if (!data.isAchievementStoryUnlocked(48)) {
            BlockPos blockPos = player.m_20183_();
            // Uses the integer block position for the -30 limit and inspects the block one below
            // the feet (m_7495_); any of five block types qualifies.
            if (blockPos.m_123342_() < -30) {
                BlockState below = level.m_8055_(blockPos.m_7495_());
                if (below.m_60734_() == Blocks.f_220855_ || below.m_60734_() == Blocks.f_220857_ || below.m_60734_() == Blocks.f_220858_
                        || below.m_60734_() == Blocks.f_152500_ || below.m_60734_() == Blocks.f_276595_) {
                    unlockStory(player, data, 48);
                }
            }
        }

        // 10 骑马向前并上升
        if (!data.isAchievementStoryUnlocked(10)) {
            // Story 10 can unlock here or through onEntityMount, whichever comes first. This path
            // needs a ridden AbstractHorse, forward input f_20902_ above 0 and vertical velocity
            // above 0.1.
            if (player.m_20202_() instanceof AbstractHorse && player.f_20902_ > 0 && player.m_20184_().f_82480_ > 0.1) {
                unlockStory(player, data, 10);
            }
        }
        // 29 雪屋地下室
        if (!data.isAchievementStoryUnlocked(29)) {
            // Each structure scan below runs only while its story is locked and its marker is
            // unset, so a scan that keeps failing is repeated every 40 ticks.
            if (!iglooChecked.contains(uuid)) {
                checkIglooBasement(player, data);
            }
        }

        // 24 第一次进入海底神殿
        if (!data.isAchievementStoryUnlocked(24)) {
            if (!structure24Checked.contains(uuid)) {
                checkOceanMonument(player, data);
            }
        }

        // 25 第一次进入沙漠神殿
        if (!data.isAchievementStoryUnlocked(25)) {
            if (!structure25Checked.contains(uuid)) {
                checkDesertPyramid(player, data);
            }
        }

        // 26 第一次进入丛林神殿
        if (!data.isAchievementStoryUnlocked(26)) {
            if (!structure26Checked.contains(uuid)) {
                checkJunglePyramid(player, data);
            }
        }

        // 33 第一次发现废弃传送门
        if (!data.isAchievementStoryUnlocked(33)) {
            if (!structure33Checked.contains(uuid)) {
                checkRuinedPortal(player, data);
            }
        }

        // 34 第一次进入要塞藏书室
        if (!data.isAchievementStoryUnlocked(34)) {
            if (!structure34Checked.contains(uuid)) {
                checkStrongholdLibrary(player, data);
            }
        }

        // 15 下到 Y<32
        if (!data.isAchievementStoryUnlocked(15)) {
            // Checked after the structure scans. Dropping below Y 0 also satisfies this test, so
            // stories 15 and 21 can unlock on the same sample, 15 first.
            if (player.m_20186_() < 32) {
                unlockStory(player, data, 15);
            }
        }

        // 21 下到 Y<0
        if (!data.isAchievementStoryUnlocked(21)) {
            if (player.m_20186_() < 0) {
                unlockStory(player, data, 21);
            }
        }

        // 36 拥有特定药水效果
        if (!data.isAchievementStoryUnlocked(36)) {
            // Any active instance of this effect counts, whatever its amplifier or duration.
            if (player.m_21023_(MobEffects.f_19595_)) {
                unlockStory(player, data, 36);
            }
        }
    }


    // ==================== 地形结构检测 ====================
    private static void checkOceanMonument(ServerPlayer player, PlayerStoryData data) {
        // 检测玩家附近是否有海底神殿结构
        // 简单方法：检查周围是否有神殿特有方块
        BlockPos pos = player.m_20183_();
        // Scans only inside two biomes; elsewhere the method returns before touching any block.
        Level level = player.m_9236_();
        // 仅在海洋相关群系中检测
        if (!level.m_204166_(pos).m_203565_(Biomes.f_48225_) &&
                !level.m_204166_(pos).m_203565_(Biomes.f_48174_)) {
            return;
        }
        // Samples every 8th block: 16 x offsets (-60 to 60), 8 y offsets (-40 to 16) and 16 z
        // offsets, 2048 positions. It stops at the first of four block types.
        for (int dx = -60; dx <= 60; dx += 8) {
            for (int dy = -40; dy <= 20; dy += 8) {
                for (int dz = -60; dz <= 60; dz += 8) {
                    Block block = level.m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_50377_ || block == Blocks.f_50378_ ||
                            block == Blocks.f_50379_ || block == Blocks.f_50386_) {
                        structure24Checked.add(player.m_20148_());
                        unlockStory(player, data, 24);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same approach as the monument scan, limited to one biome, looking for any of three block
     * types.
     */
    private static void checkDesertPyramid(ServerPlayer player, PlayerStoryData data) {
        // 检测附近是否有沙漠神殿特征
        BlockPos pos = player.m_20183_();
        Level level = player.m_9236_();
        // 如果生物群系为沙漠，检查是否有神殿特征方块
        if (!level.m_204166_(pos).m_203565_(Biomes.f_48203_)) return;
        // With step 8, x and z take 8 values each (-30 to 26) and y takes 6 (-10 to 30), so 384
        // positions are read per scan.
        for (int dx = -30; dx <= 30; dx += 8) {
            for (int dy = -10; dy <= 30; dy += 8) {
                for (int dz = -30; dz <= 30; dz += 8) {
                    Block block = level.m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_50062_ || block == Blocks.f_50063_ ||
                            block == Blocks.f_50064_) {
                        structure25Checked.add(player.m_20148_());
                        unlockStory(player, data, 25);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the desert scan over the same 384-position grid, but for a different biome and two
     * block types.
     */
    private static void checkJunglePyramid(ServerPlayer player, PlayerStoryData data) {
        BlockPos pos = player.m_20183_();
        Level level = player.m_9236_();
        if (!level.m_204166_(pos).m_203565_(Biomes.f_48222_)) return;
        for (int dx = -30; dx <= 30; dx += 8) {
            for (int dy = -10; dy <= 30; dy += 8) {
                for (int dz = -30; dz <= 30; dz += 8) {
                    Block block = level.m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_50652_ || block == Blocks.f_50079_) {
                        structure26Checked.add(player.m_20148_());
                        unlockStory(player, data, 26);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Has no biome filter, so it runs in every dimension and biome while story 33 is locked.
     */
    private static void checkRuinedPortal(ServerPlayer player, PlayerStoryData data) {
        // 简单检测：周边是否有废弃传送门特征方块
        BlockPos pos = player.m_20183_();
        Level level = player.m_9236_();
        // Step 4 gives 8 x values (-15 to 13), 6 y values (-5 to 15) and 8 z values, 384
        // positions, and stops at the first of two block types.
        for (int dx = -15; dx <= 15; dx += 4) {
            for (int dy = -5; dy <= 15; dy += 4) {
                for (int dz = -15; dz <= 15; dz += 4) {
                    Block block = level.m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_50723_ || block == Blocks.f_50706_) {
                        structure33Checked.add(player.m_20148_());
                        unlockStory(player, data, 33);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Requires the player's block Y to be at most 0, then searches the 25x9x25 box around the
     * player for one block type.
     */
    private static void checkStrongholdLibrary(ServerPlayer player, PlayerStoryData data) {
        BlockPos pos = player.m_20183_();
        Level level = player.m_9236_();
        // 要塞可能在地下或地表
        if (pos.m_123342_() > 0) return; // 简化：只检测地下
        for (int dx = -12; dx <= 12; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -12; dz <= 12; dz++) {
                    Block block = level.m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_50078_) {
                        // 检查是否有多个书架
                        int bookshelfCount = 0;
                        // The confirming count covers the 9x7x9 box (567 positions) around the
                        // player's position, not around the block just found, and needs at least 8
                        // of the same type.
                        for (int bx = -4; bx <= 4; bx++) {
                            for (int by = -3; by <= 3; by++) {
                                for (int bz = -4; bz <= 4; bz++) {
                                    if (level.m_8055_(pos.m_7918_(bx, by, bz)).m_60734_() == Blocks.f_50078_) {
                                        bookshelfCount++;
                                    }
                                }
                            }
                        }
                        if (bookshelfCount >= 8) {
                            structure34Checked.add(player.m_20148_());
                            unlockStory(player, data, 34);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans only in two biomes, looking from the feet level down to five blocks below within a 7x7
     * column (294 positions) for any of three block types.
     */
    private static void checkIglooBasement(ServerPlayer player, PlayerStoryData data) {
        // 检测玩家附近是否有雪屋地下室的特征方块
        BlockPos pos = player.m_20183_();
        Level level = player.m_9236_();
        // 雪屋通常在雪地群系
        if (!level.m_204166_(pos).m_203565_(Biomes.f_186761_) &&
                !level.m_204166_(pos).m_203565_(Biomes.f_48152_)) {
            return;
        }
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -5; dy <= 0; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    Block block = level.m_8055_(pos.m_7918_(dx, dy, dz)).m_60734_();
                    if (block == Blocks.f_50155_ || block == Blocks.f_50091_ || block == Blocks.f_50256_) {
                        iglooChecked.add(player.m_20148_());
                        unlockStory(player, data, 29);
                        return;
                    }
                }
            }
        }
    }

    // ==================== 维度切换 ====================
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        // 27 第一次进入下界
        if (!data.isAchievementStoryUnlocked(27)) {
            // Runs after the change, so the player's current level is the destination; it is
            // compared with Level.f_46429_.
            if (player.m_9236_().m_46472_() == Level.f_46429_) {
                unlockStory(player, data, 27);
            }
        }
    }

    // ==================== 成就集成 ====================
    @SubscribeEvent
    public static void onAnimalTame(AnimalTameEvent event) {
        if (!(event.getTamer() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;
        // 9 第一次驯服动物 (狼或猫)
        if (!data.isAchievementStoryUnlocked(9)) {
            // Only a Wolf or Cat tamer gets story 9; other tameable animals fire the event but
            // unlock nothing.
            if (event.getAnimal() instanceof Wolf || event.getAnimal() instanceof Cat) {
                unlockStory(player, data, 9);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        // Dismount events also reach this handler, so they are filtered out first.
        if (!event.isMounting()) return;
        if (!(event.getEntityMounting() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;
        // 10 第一次骑乘马/驴/骡
        if (!data.isAchievementStoryUnlocked(10)) {
            if (event.getEntityBeingMounted() instanceof AbstractHorse) {
                unlockStory(player, data, 10);
            }
        }
    }

    // ==================== 钓鱼事件 ====================
    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;
        // 5 第一次钓到东西
        if (!data.isAchievementStoryUnlocked(5)) {
            // Any fishing result unlocks story 5; the caught items are not inspected.
            unlockStory(player, data, 5);
        }
    }

    // ==================== 物品拾取 ====================
    @SubscribeEvent
    public static void onPickupItem(PlayerEvent.ItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;
        // 41 拾取特定物品
        if (!data.isAchievementStoryUnlocked(41)) {
            ItemStack stack = event.getStack();
            // Story 41 also unlocks by killing a certain entity while carrying this item, see
            // onLivingDeath.
            if (stack.m_150930_(Items.f_42679_)) {
                unlockStory(player, data, 41);
            }
        }
    }

    // ==================== 村民交互 ====================
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (data == null) return;

        // 6 第一次与村民交互（右键村民）
        if (!data.isAchievementStoryUnlocked(6)) {
            // Stories 6 and 45 test the clicked entity's class separately, one for Villager and
            // one for WanderingTrader.
            if (event.getTarget() instanceof Villager) {
                unlockStory(player, data, 6);
            }
        }
        // 45 遇见流浪商人（首次与流浪商人交互）
        if (!data.isAchievementStoryUnlocked(45)) {
            if (event.getTarget() instanceof WanderingTrader) {
                unlockStory(player, data, 45);
            }
        }
    }

    // ==================== 通用解锁处理 ====================
    private static void unlockStory(ServerPlayer player, PlayerStoryData data, int storyId) {
        // Ids that the manager does not define are neither recorded nor rewarded, so their checks
        // keep running on later events.
        AchievementStory story = AchievementStoryManager.getStory(storyId);
        if (story == null) return;

        // Recorded before the count below, so the unlock that brings the total to 50 is the one
        // that grants the branch.
        data.unlockAchievementStory(storyId);

        // 检查累计解锁50个：给予因果枝
        if (data.getUnlockedAchievementStories().size() >= 50) {
            boolean alreadyHas = false;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (player.m_150109_().m_8020_(i).m_150930_(ModItems.CAUSALITY_BRANCH.get())) {
                    alreadyHas = true;
                    break;
                }
            }
            if (!alreadyHas) {
                ItemStack branch = new ItemStack(ModItems.CAUSALITY_BRANCH.get());
                // When adding to the inventory returns false, the stack goes to m_36176_ to be
                // dropped instead; relics and echo dust below are handled the same way.
                if (!player.m_150109_().m_36054_(branch)) {
                    player.m_36176_(branch, false);
                }
                player.m_213846_(Component.m_237113_("§6✦ 你集齐了五十个旅途回响，因果枝在你的背包中轻轻震颤……§r"));
            }
        }

        // 给予遗物道具（为空则不给物品）
        ItemStack relic = AchievementStoryManager.createRelicItemStack(storyId);
        // Stories without a relic yield an empty stack, which is skipped.
        if (!relic.m_41619_()) {
            if (!player.m_150109_().m_36054_(relic)) {
                player.m_36176_(relic, false);
            }
        }

        // 给予无名之书（如果还没有）
        LegendSoulSpawner.giveNamelessBookIfNeeded(player);

        // 每次解锁都给予回响之尘，背包满则掉落
        ItemStack echoDust = new ItemStack(ModItems.ECHO_DUST.get());
        // One echo dust is granted per unlock, the only reward given every time with no condition.
        if (!player.m_150109_().m_36054_(echoDust)) {
            player.m_36176_(echoDust, false);
        }

        // 发送聊天提示
        MutableComponent message = Component.m_237113_("§6✦ 尘封故事解锁：§r§e" + story.getName() + "§r")
                .m_7220_(Component.m_237113_("\n§7" + story.getTriggerCondition() + "§r"))
                .m_7220_(Component.m_237113_("\n§5 故事残响：" + story.getRelicName() + " §8- " + story.getRelicEffect() + "§r"));
        player.m_213846_(message);

        // 无名之书自动追加提示
        player.m_213846_(Component.m_237113_("§8 无名书册新增一页……§r"));
    }


    // ==================== 清理（玩家离开时调用，避免内存泄漏） ====================
    public static void cleanupPlayer(UUID uuid) {
        // Clears timed progress and every marker for the UUID. A player who returns with a story
        // still locked simply has that scan run again, while unlocked stories stay skipped through
        // PlayerStoryData.
        swimStartTick.remove(uuid);
        jumpCounter.remove(uuid);
        lastJumpTick.remove(uuid);
        amethystChecked.remove(uuid);
        bellTried.remove(uuid);
        iglooChecked.remove(uuid);
        structure24Checked.remove(uuid);
        structure25Checked.remove(uuid);
        structure26Checked.remove(uuid);
        structure33Checked.remove(uuid);
        structure34Checked.remove(uuid);
    }
}
