/*
 * Summons a legend spirit entity near a block position for a player after checking the player's
 * story capability, inventory and nearby spirits, and reports the outcome as a SpawnResult holding
 * a success flag, story id and message. trySummon and trySummonAt refuse when a matching spirit or
 * legend item already exists, while tryResummonAt skips the inventory check and discards matching
 * spirits before spawning. Both paths use findSafeSpawnPos, which tries random offsets around the
 * anchor and falls back to the anchor, each try scanning one column through findGround.
 * giveNamelessBookIfNeeded works on its own and hands out the nameless book.
 */
package com.bridetro.story;

import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.init.ModEntities;
import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 传说之魂召唤器
 * <p>
 * 负责在指定位置附近的地面上召唤传说之魂实体。
 * <p>
 * 条件:
 * 1. 对应传说线索已解锁（无名书册解锁）
 * 2. 背包中未持有该 storyId 对应的传说道具
 * 3. 该玩家在此区域没有同 storyId 的魂实体
 * 魂实体在 24 格内就算是「在此区域」。
 */
public class LegendSoulSpawner {

    /**
     * Duplicate search half-width: a one-block box grown 24 each way, 49 blocks across, centered
     * on the anchor rather than the player.
     */
    private static final int SPAWN_RANGE = 24;

    /**
     * 召唤结果
     */
    public record SpawnResult(boolean success, String storyId, Component message) {
        /**
         * ok carries a fixed arrival message; fail leaves storyId null and uses the given reason
         * as the message.
         */
        public static SpawnResult ok(String storyId) {
            return new SpawnResult(true, storyId, Component.m_237113_("§5§l 传说之魂降临……"));
        }

        public static SpawnResult fail(String reason) {
            return new SpawnResult(false, null, Component.m_237113_(reason));
        }
    }

    /**
     * 尝试召唤传说之魂。
     * @param player        使用无名书册的玩家
     * @param targetStoryId 要召唤的魂的 storyId
     * @return 结果
     */
    public static SpawnResult trySummon(ServerPlayer player, String targetStoryId) {
        // Uses the player's own block position from m_20183_ as the anchor.
        return trySummonAt(player, targetStoryId, player.m_20183_());
    }

    /**
     * 尝试在指定位置召唤传说之魂。
     *
     * @param player        使用无名书册的玩家
     * @param targetStoryId 要召唤的魂的 storyId
     * @param pos           生成位置
     * @return 结果
     */
    public static SpawnResult trySummonAt(ServerPlayer player, String targetStoryId, BlockPos pos) {
        Level level = player.m_9236_();
        PlayerStoryData data = player
                .getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA)
                .resolve().orElse(null);
        // A missing capability resolves to null and becomes a failure result instead of an
        // exception.
        if (data == null) return SpawnResult.fail("§c 无法获取玩家数据");

        // 1. 检查线索是否已解锁
        if (!data.isLegendClueUnlocked(targetStoryId)) {
            return SpawnResult.fail("§7 请先在无名书册中解锁该传说的线索");
        }

        // 2. 检查玩家行囊中是否已有对应传说道具
        if (hasLegendItemInInventory(player, targetStoryId)) {
            return SpawnResult.fail("§7[传说] §7已在你的行囊中");
        }

        // 3. 检查区域半径是否已有该 storyId 的鬼魂实体
        List<LegendSpiritEntity> existing = level.m_6443_(LegendSpiritEntity.class,
                new AABB(pos).m_82400_(SPAWN_RANGE),
                e -> targetStoryId.equals(e.getStoryId()) && player.m_20148_().equals(e.getSpawningPlayer()));
        // Only spirits with this storyId whose spawning player is this player count, so another
        // player's spirit for the same story does not block the summon.
        if (!existing.isEmpty()) {
            return SpawnResult.fail("§7 传说之魂已在附近");
        }

        // 4. 在指定位置附近（随机水平偏移）找安全位置
        BlockPos spawnPos = findSafeSpawnPos(level, pos);
        // Null here means neither the random offsets nor the anchor column had ground.
        if (spawnPos == null) {
            return SpawnResult.fail("§c 找不到合适的生成位置");
        }

        // 5. 创建魂实体
        LegendSpiritEntity entity = ModEntities.LEGEND_SPIRIT.get().m_20615_(level);
        // Null from m_20615_ becomes a failure result instead of a spawn.
        if (entity == null) return SpawnResult.fail("§c 生成失败");

        // x and z get +0.5 to center on the block while y stays the block's bottom; storyId and
        // spawning player are set before m_7967_ adds the entity.
        entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);// 方块中心
        entity.setStoryId(targetStoryId);
        entity.setSpawningPlayer(player.m_20148_());
        level.m_7967_(entity);
        return SpawnResult.ok(targetStoryId);
    }

    /**
     * 在指定位置召唤传说之魂，跳过 hasLegendItemInInventory 检查。
     * 同时清除可能存在的重复魂实体。
     * @param player     玩家
     * @param targetStoryId 要召唤的 storyId
     * @param pos        生成位置
     * @return 结果
     */
    public static SpawnResult tryResummonAt(ServerPlayer player, String targetStoryId, BlockPos pos) {
        Level level = player.m_9236_();
        PlayerStoryData data = player
                .getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA)
                .resolve().orElse(null);
        if (data == null) return SpawnResult.fail("§c 无法获取玩家数据");

        // 检查线索是否已解锁
        if (!data.isLegendClueUnlocked(targetStoryId)) {
            return SpawnResult.fail("§7 请先在无名书册中解锁该传说的线索");
        }

        // 清除可能存在的重复魂实体
        List<LegendSpiritEntity> existing = level.m_6443_(LegendSpiritEntity.class,
                new AABB(pos).m_82400_(SPAWN_RANGE),
                e -> targetStoryId.equals(e.getStoryId()) && player.m_20148_().equals(e.getSpawningPlayer()));
        if (!existing.isEmpty()) {
            // Matching spirits go to m_146870_ before a position is searched, so if no safe
            // position is found the old spirits are already gone with nothing replacing them.
            existing.forEach(Entity::m_146870_);
        }

        // 在指定位置找安全位置
        BlockPos spawnPos = findSafeSpawnPos(level, pos);
        if (spawnPos == null) {
            return SpawnResult.fail("§c 找不到合适的生成位置");
        }

        // 创建魂实体
        LegendSpiritEntity entity = ModEntities.LEGEND_SPIRIT.get().m_20615_(level);
        if (entity == null) return SpawnResult.fail("§c 生成失败");

        entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);// 方块中心
        entity.setStoryId(targetStoryId);
        entity.setSpawningPlayer(player.m_20148_());
        level.m_7967_(entity);
        return SpawnResult.ok(targetStoryId);
    }

    private static BlockPos findSafeSpawnPos(Level level, BlockPos anchor) {
        // Up to 8 tries; dx and dz are m_188503_(5) minus 2, the -2 to +2 range the comment gives,
        // y is kept, and the first column with ground wins.
        for (int attempt = 0; attempt < 8; attempt++) {
            int dx = level.f_46441_.m_188503_(5) - 2; // -2~+2
            int dz = level.f_46441_.m_188503_(5) - 2;
            BlockPos ground = findGround(level, anchor.m_7918_(dx, 0, dz));
            if (ground != null) return ground;
        }
        // 兜底
        return findGround(level, anchor);
    }

    private static BlockPos findGround(Level level, BlockPos pos) {
        // 向下搜索地面
        for (int y = pos.m_123342_() + 5; y >= pos.m_123342_() - 10; y--) {
            // Heights run from 5 above the anchor down to 10 below, top first: for anchor y 64,
            // that is 69 down to 54.
            BlockPos check = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            // A spot needs a block failing m_60795_ with the two blocks above passing it; the
            // result is the block above, e.g. floor 63 gives 64, so the highest match in the
            // window wins.
            if (!level.m_8055_(check).m_60795_()
                    && level.m_8055_(check.m_7494_()).m_60795_()
                    && level.m_8055_(check.m_6630_(2)).m_60795_()) {
                return check.m_7494_();
            }
        }
        // Null only when all 16 heights fail.
        return null;
    }

    /**
     * 检查玩家背包中是否已有对应 storyId 的传说道具
     * 回声武器通过 echoId 反查 storyId
     * 神器通过 ArtifactId 映射 storyId
     */
    private static boolean hasLegendItemInInventory(ServerPlayer player, String targetStoryId) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Stacks for which m_41619_ holds are skipped; each other stack is tested two ways
            // below.
            if (stack.m_41619_()) continue;

            // 回声武器：通过 echoId 反查 storyId
            String echoId = ResonanceSynthesisManager.getEchoId(stack);
            // Echo items match when the story id looked up for their echo id equals the target.
            if (echoId != null && targetStoryId.equals(ModRelics.getStoryIdForEcho(echoId))) {
                return true;
            }

            // 神器（LegendArtifactItem）：通过 artifactId 反查 storyId
            CompoundTag tag = stack.m_41783_();
            // A stack with an ArtifactId string matches when that artifact's story id set contains
            // the target; one artifact can map to several stories.
            if (tag != null && tag.m_128441_("ArtifactId")) {
                String artId = tag.m_128461_("ArtifactId");
                // 查询该神器映射到的 storyId（一个神器可映射多个 storyId）
                if (ResonanceSynthesisManager.getStoryIdsForArtifact(artId).contains(targetStoryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 给玩家无名书册（如果背包中没有的话）
     * @param player 玩家
     */
    public static void giveNamelessBookIfNeeded(ServerPlayer player) {
        boolean hasBook = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // The scan stops at the first nameless book in any slot.
            if (stack.m_150930_(ModItems.NAMELESS_BOOK.get())) {
                hasBook = true;
                break;
            }
        }
        if (!hasBook) {
            ItemStack book = new ItemStack(ModItems.NAMELESS_BOOK.get());
            // If m_36054_ reports the book was not added, it goes to m_36176_ instead; the message
            // is sent in both cases.
            if (!player.m_150109_().m_36054_(book)) {
                player.m_36176_(book, false);
            }
            player.m_213846_(Component.m_237113_("§6 一本旧书悄然出现在你的背包中……§r"));
        }
    }
}
