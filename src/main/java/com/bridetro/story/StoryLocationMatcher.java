/*
 * Decides which story entries a world position satisfies, and picks a nearby block position to
 * anchor a story. Loading the class runs init, which fills a static list of id, predicate and hint
 * entries and a separate static map from story id to candidate block types. findMatchingStories
 * runs every predicate against one position, getHint returns an entry's text, and findAnchorBlock
 * scans the cube around a position for that id's blocks. The predicates are built from shared
 * helpers that test biome tags, biome name substrings, the level's time value, weather calls and
 * cube scans of blocks or entities around the position.
 */
package com.bridetro.story;

import com.bridetro.BrideTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 故事地点匹配器
 * 根据各故事对应的地形/生物群系/环境条件，判断玩家所在位置匹配哪些故事
 */
public class StoryLocationMatcher {

    /** 匹配条目：story ID + 群系/环境判定 + hint文本 */
    public record Entry(
            String storyId,
            BiPredicate<Level, BlockPos> check,
            String hint
    ) {}

    /**
     * Kept in registration order, which is the order of results from findMatchingStories and the
     * search order of getHint. Ids are not checked for duplicates, and many entries share the same
     * predicate, so one position usually matches several stories at once.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    /**
     * Registers 50 entries, legend_0 through legend_49, in id order, then rebuilds the key-block
     * map. The static block below runs it once, and it only works there because static
     * initializers run in textual order: ENTRIES and STORY_KEY_BLOCKS are both created before the
     * block runs. If the block were moved above the STORY_KEY_BLOCKS declaration, initKeyBlocks
     * would find that field still null and class loading would fail.
     */
    public static void init() {
        // Clearing first makes a repeated call rebuild the list instead of appending a second copy
        // of every entry.
        ENTRIES.clear();

        // legend_0：附近有水的海洋生物群系，白天
        add("legend_0",
                (level, pos) -> isOcean(level, pos)
                        && isDay(level)
                        && hasWaterNearby(level, pos, 5),
                "海洋生物群系，白天"
        );

        // legend_1：沙漠，白天
        add("legend_1",
                (level, pos) -> isDesert(level, pos) && isDay(level),
                "沙漠生物群系，白天"
        );

        // legend_2：Y≥200 + 雷暴
        add("legend_2",
                (level, pos) -> pos.m_123342_() >= 200 && level.m_46470_(),
                "Y≥200，雷暴天气"
        );

        // legend_3：沙漠，白天
        add("legend_3",
                (level, pos) -> isDesert(level, pos) && isDay(level),
                "沙漠生物群系，白天"
        );

        // legend_4：河流 + 夜晚 + 满月
        add("legend_4",
                (level, pos) -> isRiver(level, pos)
                        && isNight(level)
                        && isFullMoon(level),
                "河流生物群系，夜晚，满月"
        );

        // legend_5：堡垒遗迹/掠夺者前哨站
        add("legend_5",
                StoryLocationMatcher::isFortressOrOutpostWall,
                "堡垒遗迹或掠夺者前哨站"
        );

        // legend_6：海洋
        add("legend_6",
                StoryLocationMatcher::isOcean,
                "海洋生物群系"
        );

        // legend_7：针叶林或黑森林 + 夜晚
        add("legend_7",
                (level, pos) -> (isTaiga(level, pos) || isDarkForest(level, pos))
                        && isNight(level),
                "针叶林或黑森林，夜晚"
        );

        // legend_8：河边或湖边 + 下雨（非雷暴）
        add("legend_8",
                (level, pos) -> (isRiver(level, pos) || isLake(level, pos))
                        && level.m_46471_()
                        && !level.m_46470_(),
                "湖边，雨天"
        );

        // legend_9：任意森林或丛林生物群系
        add("legend_9",
                (level, pos) -> isForest(level, pos) || isJungle(level, pos),
                "任意森林生物群系"
        );

        // legend_10：要塞图书馆 / 村庄图书馆
        add("legend_10",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_50078_, 10)
                        && hasBlockNearby(level, pos, Blocks.f_50624_, 5),
                "要塞图书馆或村庄图书馆"
        );

        // legend_11：高山山顶，附近有水
        add("legend_11",
                (level, pos) -> isMountain(level, pos)
                        && pos.m_123342_() >= 128
                        && hasBlockNearby(level, pos, Blocks.f_49990_, 5),
                "高山的山顶，旁有水源"
        );

        // legend_12：村庄铁匠铺
        add("legend_12",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_50620_, 10)
                        && isVillage(level, pos),
                "村庄铁匠铺"
        );

        // legend_13：沙漠生物群系
        add("legend_13",
                (level, pos) -> isDesert(level, pos),
                "沙漠生物群系"
        );

        // legend_14：下界传送门附近
        add("legend_14",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_50080_, 5)
                        && hasBlockNearby(level, pos, Blocks.f_50142_, 3),
                "任意下界传送门"
        );

        // legend_15：高山或河边 + 满月夜晚
        add("legend_15",
                (level, pos) -> (isMountain(level, pos) || isRiver(level, pos))
                        && isNight(level)
                        && isFullMoon(level),
                "月夜，高山或河边"
        );

        // legend_16：Y≤64的山脚下，上方有石头
        add("legend_16",
                (level, pos) -> isMountain(level, pos)
                        && pos.m_123342_() <= 64
                        && hasBlockAbove(level, pos, Blocks.f_50069_, 10),
                "山脚，Y≤64"
        );

        // legend_17：附近有水的河边
        add("legend_17",
                (level, pos) -> isRiver(level, pos)
                        && hasBlockNearby(level, pos, Blocks.f_49990_, 5),
                "河边"
        );

        // legend_18：河边
        add("legend_18",
                (level, pos) -> isRiver(level, pos),
                "河边"
        );

        // legend_19：村庄钟旁
        add("legend_19",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_50680_, 10)
                        && isVillage(level, pos),
                "村庄钟旁"
        );

        // legend_20：平原生物群系
        add("legend_20",
                (level, pos) -> isPlains(level, pos),
                "平原生物群系"
        );

        // legend_21：竹林生物群系
        add("legend_21",
                (level, pos) -> isBambooJungle(level, pos),
                "竹林生物群系"
        );

        // legend_22：竹林
        add("legend_22",
                (level, pos) -> isBambooJungle(level, pos),
                "竹林生物群系"
        );

        // legend_23：高山，附近有幻翼
        add("legend_23",
                (level, pos) -> isMountain(level, pos)
                        && hasEntityNearby(level, pos, Phantom.class),
                "高山，被幻翼环绕"
        );

        // legend_24：光照等级0的任意地点
        add("legend_24",
                (level, pos) -> getLightLevel(level, pos) <= 0,
                "光照等级为0的任意地点"
        );

        // legend_25：高山 + 雷暴
        add("legend_25",
                (level, pos) -> isMountain(level, pos) && level.m_46470_(),
                "高山，雷暴天气"
        );

        // legend_26：橡木树下
        add("legend_26",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_49999_, 5),
                "橡木树下"
        );

        // legend_27：河边
        add("legend_27",
                (level, pos) -> isRiver(level, pos),
                "河边"
        );

        // legend_28：高山
        add("legend_28",
                (level, pos) -> isMountain(level, pos),
                "高山"
        );

        // legend_29：废弃矿井
        add("legend_29",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_50156_, 16)
                        && hasAnyBlockNearby(level, pos, 16, Blocks.f_50033_, Blocks.f_50705_, Blocks.f_50741_),
                "废弃矿井"
        );

        // legend_30：竹林
        add("legend_30",
                (level, pos) -> isBambooJungle(level, pos),
                "竹林"
        );

        // legend_31：光照等级0
        add("legend_31",
                (level, pos) -> getLightLevel(level, pos) <= 0,
                "光照等级为0的任意地点"
        );

        // legend_32：河边
        add("legend_32",
                (level, pos) -> isRiver(level, pos),
                "河边"
        );

        // legend_33：沼泽生物群系
        add("legend_33",
                (level, pos) -> isSwamp(level, pos),
                "沼泽生物群系"
        );

        // legend_34：海边
        add("legend_34",
                (level, pos) -> isBeach(level, pos) || isOcean(level, pos),
                "海边"
        );

        // legend_35：高山
        add("legend_35",
                (level, pos) -> isMountain(level, pos),
                "高山"
        );

        // legend_36：沙漠
        add("legend_36",
                (level, pos) -> isDesert(level, pos),
                "沙漠"
        );

        // legend_37：海边
        add("legend_37",
                (level, pos) -> isBeach(level, pos) || isOcean(level, pos),
                "海边"
        );

        // legend_38：沙漠神殿（沙漠中附近有陶瓦）
        add("legend_38",
                (level, pos) -> isDesert(level, pos)
                        && hasTerracottaNearby(level, pos, 15),
                "沙漠神殿"
        );

        // legend_39：丛林生物群系
        add("legend_39",
                (level, pos) -> isJungle(level, pos),
                "丛林生物群系"
        );

        // legend_40：橡树林 + 雷暴
        add("legend_40",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_49999_, 10)
                        && level.m_46470_(),
                "橡树林，雷暴天气"
        );

        // legend_41：沙漠生物群系
        add("legend_41",
                (level, pos) -> isDesert(level, pos),
                "沙漠"
        );

        // legend_42：海边 + 雾
        add("legend_42",
                (level, pos) -> (isBeach(level, pos) || isOcean(level, pos))
                        && isFoggy(level),
                "海边，有雾"
        );

        // legend_43：Y≥150的高山 + 雷暴
        add("legend_43",
                (level, pos) -> isMountain(level, pos)
                        && pos.m_123342_() >= 150
                        && level.m_46470_(),
                "Y≥150的高山，雷暴天气"
        );

        // legend_44：村庄（附近有钟）
        add("legend_44",
                (level, pos) -> hasBlockNearby(level, pos, Blocks.f_50680_, 20)
                        && isVillage(level, pos),
                "三个不同的村庄"
        );

        // legend_45：Y≥128的高山 + 满月
        add("legend_45",
                (level, pos) -> isMountain(level, pos)
                        && pos.m_123342_() >= 128
                        && isNight(level)
                        && isFullMoon(level),
                "Y≥128的高山，满月"
        );

        // legend_46：河边
        add("legend_46",
                (level, pos) -> isRiver(level, pos),
                "河边"
        );

        // legend_47：湖泊水域
        add("legend_47",
                (level, pos) -> isLake(level, pos)
                        || (isRiver(level, pos) && hasWaterSurrounding(level, pos)),
                "湖泊水域"
        );

        // legend_48：废弃传送门遗迹
        add("legend_48",
                StoryLocationMatcher::hasRuinedPortalBlocks,
                "废弃传送门遗迹"
        );

        // legend_49：沙漠
        add("legend_49",
                (level, pos) -> isDesert(level, pos),
                "沙漠"
        );

        // 初始化每个故事的关键方块映射（用于找锚点）
        initKeyBlocks();
    }

    /**
     * 检查给定位置满足哪些故事的地点条件，返回匹配的故事ID列表。
     */
    public static List<String> findMatchingStories(Level level, BlockPos centerPos) {
        // A fresh list per call, so callers may change it; it is empty when nothing matches.
        List<String> matched = new ArrayList<>();
        // Every entry is tested, with no early exit. Scans are the main cost: one radius-16 scan
        // visits 33 × 33 × 33 = 35,937 positions, and the radius-50 scan inside isVillage can
        // visit 101³ = 1,030,301 positions when no match is found.
        for (Entry entry : ENTRIES) {
            // The try sits inside the loop, so an exception thrown by one predicate skips only
            // that entry and the others are still tested.
            try {
                if (entry.check.test(level, centerPos)) {
                    matched.add(entry.storyId);
                }
            } catch (Exception e) {
                // The exception is passed as the last argument, so the log keeps both the failing
                // story id and the stack trace; the entry is treated as not matched.
                BrideTro.LOGGER.warn("StoryLocationMatcher check failed for entry: {}", entry.storyId, e);
            }
        }
        return matched;
    }

    // 每个故事的关键方块类型（用于找锚点）
    private static final Map<String, Block[]> STORY_KEY_BLOCKS = new HashMap<>();

    static {
        // 类加载时初始化所有条目和关键方块
        init();
    }

    /**
     * Lists candidate block types per story, in search order. Only 47 ids get an array: legend_2,
     * legend_24 and legend_31 are absent, so findAnchorBlock returns the center position for them.
     */
    private static void initKeyBlocks() {
        // Clearing keeps a repeated init from leaving stale arrays, although put would overwrite
        // the same keys anyway.
        STORY_KEY_BLOCKS.clear();
        // legend_0: 海洋
        STORY_KEY_BLOCKS.put("legend_0", new Block[]{Blocks.f_49990_, Blocks.f_49992_});
        // legend_1: 沙漠
        STORY_KEY_BLOCKS.put("legend_1", new Block[]{Blocks.f_49992_, Blocks.f_50062_});
        // legend_3: 沙漠
        STORY_KEY_BLOCKS.put("legend_3", new Block[]{Blocks.f_50716_, Blocks.f_49992_});
        // legend_4: 河流
        STORY_KEY_BLOCKS.put("legend_4", new Block[]{Blocks.f_49990_});
        // legend_5: 堡垒遗迹/前哨站
        STORY_KEY_BLOCKS.put("legend_5", new Block[]{Blocks.f_50222_, Blocks.f_50609_});
        // legend_6: 海洋
        STORY_KEY_BLOCKS.put("legend_6", new Block[]{Blocks.f_49990_});
        // legend_7: 针叶林/黑森林
        STORY_KEY_BLOCKS.put("legend_7", new Block[]{Blocks.f_50000_, Blocks.f_50004_});
        // legend_8: 河流/湖边
        STORY_KEY_BLOCKS.put("legend_8", new Block[]{Blocks.f_50196_, Blocks.f_49990_});
        // legend_9: 森林
        STORY_KEY_BLOCKS.put("legend_9", new Block[]{Blocks.f_49999_, Blocks.f_50440_});
        // legend_10: 图书馆
        STORY_KEY_BLOCKS.put("legend_10", new Block[]{Blocks.f_50624_, Blocks.f_50078_});
        // legend_11: 高山
        STORY_KEY_BLOCKS.put("legend_11", new Block[]{Blocks.f_49990_});
        // legend_12: 铁匠铺
        STORY_KEY_BLOCKS.put("legend_12", new Block[]{Blocks.f_50620_, Blocks.f_50091_});
        // legend_13: 沙漠
        STORY_KEY_BLOCKS.put("legend_13", new Block[]{Blocks.f_49992_, Blocks.f_50062_});
        // legend_14: 传送门
        STORY_KEY_BLOCKS.put("legend_14", new Block[]{Blocks.f_50142_, Blocks.f_50080_});
        // legend_15: 高山/河边
        STORY_KEY_BLOCKS.put("legend_15", new Block[]{Blocks.f_49990_});
        // legend_16: 山脚
        STORY_KEY_BLOCKS.put("legend_16", new Block[]{Blocks.f_50069_});
        // legend_17: 河边
        STORY_KEY_BLOCKS.put("legend_17", new Block[]{Blocks.f_49990_});
        // legend_18: 河边
        STORY_KEY_BLOCKS.put("legend_18", new Block[]{Blocks.f_49990_});
        // legend_19: 村庄，钟
        STORY_KEY_BLOCKS.put("legend_19", new Block[]{Blocks.f_50680_});
        // legend_20: 平原
        STORY_KEY_BLOCKS.put("legend_20", new Block[]{Blocks.f_50440_});
        // legend_21: 竹林
        STORY_KEY_BLOCKS.put("legend_21", new Block[]{Blocks.f_50571_});
        // legend_22: 竹林
        STORY_KEY_BLOCKS.put("legend_22", new Block[]{Blocks.f_50571_, Blocks.f_50078_});
        // legend_23: 高山
        STORY_KEY_BLOCKS.put("legend_23", new Block[]{Blocks.f_50069_});
        // legend_25: 高山
        STORY_KEY_BLOCKS.put("legend_25", new Block[]{Blocks.f_50069_});
        // legend_26: 橡木
        STORY_KEY_BLOCKS.put("legend_26", new Block[]{Blocks.f_49999_});
        // legend_27: 河边
        STORY_KEY_BLOCKS.put("legend_27", new Block[]{Blocks.f_49990_});
        // legend_28: 高山
        STORY_KEY_BLOCKS.put("legend_28", new Block[]{Blocks.f_50069_});
        // legend_29: 废弃矿井
        STORY_KEY_BLOCKS.put("legend_29", new Block[]{Blocks.f_50156_, Blocks.f_50033_, Blocks.f_50705_});
        // legend_30: 竹林
        STORY_KEY_BLOCKS.put("legend_30", new Block[]{Blocks.f_50571_});
        // legend_32: 河边
        STORY_KEY_BLOCKS.put("legend_32", new Block[]{Blocks.f_49990_});
        // legend_33: 沼泽
        STORY_KEY_BLOCKS.put("legend_33", new Block[]{Blocks.f_50072_, Blocks.f_50073_});
        // legend_34: 海边
        STORY_KEY_BLOCKS.put("legend_34", new Block[]{Blocks.f_49990_});
        // legend_35: 高山
        STORY_KEY_BLOCKS.put("legend_35", new Block[]{Blocks.f_50069_});
        // legend_36: 沙漠
        STORY_KEY_BLOCKS.put("legend_36", new Block[]{Blocks.f_49992_, Blocks.f_50062_});
        // legend_37: 海边
        STORY_KEY_BLOCKS.put("legend_37", new Block[]{Blocks.f_49990_});
        // legend_38: 沙漠神殿
        STORY_KEY_BLOCKS.put("legend_38", new Block[]{Blocks.f_50352_, Blocks.f_50063_});
        // legend_39: 丛林
        STORY_KEY_BLOCKS.put("legend_39", new Block[]{Blocks.f_50033_, Blocks.f_50002_});
        // legend_40: 橡树林
        STORY_KEY_BLOCKS.put("legend_40", new Block[]{Blocks.f_49999_});
        // legend_41: 沙漠
        STORY_KEY_BLOCKS.put("legend_41", new Block[]{Blocks.f_50062_, Blocks.f_50063_});
        // legend_42: 海边
        STORY_KEY_BLOCKS.put("legend_42", new Block[]{Blocks.f_49990_});
        // legend_43: Y≥150高山
        STORY_KEY_BLOCKS.put("legend_43", new Block[]{Blocks.f_50069_});
        // legend_44: 村庄，钟
        STORY_KEY_BLOCKS.put("legend_44", new Block[]{Blocks.f_50680_});
        // legend_45: Y≥128高山
        STORY_KEY_BLOCKS.put("legend_45", new Block[]{Blocks.f_50069_});
        // legend_46: 河边
        STORY_KEY_BLOCKS.put("legend_46", new Block[]{Blocks.f_49990_});
        // legend_47: 湖泊
        STORY_KEY_BLOCKS.put("legend_47", new Block[]{Blocks.f_49990_});
        // legend_48: 废弃传送门遗迹
        STORY_KEY_BLOCKS.put("legend_48", new Block[]{Blocks.f_50723_, Blocks.f_50706_, Blocks.f_50224_});
        // legend_49: 沙漠
        STORY_KEY_BLOCKS.put("legend_49", new Block[]{Blocks.f_50143_, Blocks.f_50062_, Blocks.f_49992_});
    }

    /**
     * 获取某个故事的锚点方块位置。
     * 按顺序在附近搜索该故事的关键方块，返回第一种找到的方块中最近的位置。
     * @param level 世界
     * @param centerPos 搜索中心
     * @param storyId 故事ID
     * @return 锚点方块位置，找不到返回centerPos本身
     */
    public static BlockPos findAnchorBlock(Level level, BlockPos centerPos, String storyId) {
        // An id with no array, either unknown or one of the three left out, falls straight back to
        // centerPos.
        Block[] keyBlocks = STORY_KEY_BLOCKS.get(storyId);
        if (keyBlocks == null) return centerPos;

        // The array order decides the result: the first type found anywhere in range wins, even
        // when a later type lies closer. For example, if the first type is 20 blocks away and the
        // second is 2 blocks away, the anchor is the first one.
        for (Block block : keyBlocks) {
            // Each type costs a full scan of 49 × 49 × 49 = 117,649 positions, because
            // findNearestBlock cannot stop early, so an id with three types and no hits scans
            // 352,947 positions.
            BlockPos found = findNearestBlock(level, centerPos, block, 24);
            if (found != null) return found;
        }
        // Returning centerPos instead of null means callers always get a usable position, but they
        // cannot tell a real anchor from the fallback.
        return centerPos;
    }

    /**
     * Returns null when no position in the cube holds the target; findAnchorBlock turns that into
     * its fallback.
     */
    private static BlockPos findNearestBlock(Level level, BlockPos center, Block target, int radius) {
        // One mutable position is reused for every cell, which is why a separate value from
        // m_7949_ is stored when a better candidate is found.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // Cube, not sphere: the loops cover (2 × radius + 1)³ cells, and distance only ranks the
        // hits, it never limits the search.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    mutable.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(mutable).m_60713_(target)) {
                        double dist = center.m_123331_(mutable);
                        // The strict comparison keeps the first-visited cell among equal
                        // distances, so ties go to lower dx, then lower dy, then lower dz.
                        if (dist < nearestDist) {
                            nearestDist = dist;
                            nearest = mutable.m_7949_();
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * 获取故事的提示文本
     */
    public static String getHint(String storyId) {
        // Linear search in registration order; the first entry with an equal id supplies the hint.
        for (Entry entry : ENTRIES) {
            if (entry.storyId.equals(storyId)) {
                return entry.hint;
            }
        }
        // An unknown id gives an empty string rather than null, so callers can use the result
        // directly.
        return "";
    }

    /**
     * 获取所有已注册的匹配条目（只读）
     */
    public static List<Entry> getAllEntries() {
        // The wrapper is a read-only view of the live list, so changes made by a later init call
        // show through it.
        return Collections.unmodifiableList(ENTRIES);
    }

    // ===== 辅助方法 =====

    private static boolean isBeach(Level level, BlockPos pos) {
        // Tag checks like this one accept every biome in the tag, whatever its namespace or name.
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207604_);
    }

    private static boolean isOcean(Level level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207603_);
    }

    private static boolean isRiver(Level level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207605_);
    }

    private static boolean isMountain(Level level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207606_);
    }

    private static boolean isForest(Level level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207611_);
    }

    private static boolean isJungle(Level level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207610_);
    }

    private static boolean isSwamp(Level level, BlockPos pos) {
        return biomeNameContains(level, pos, "swamp");
    }

    private static boolean isBadlands(Level level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207607_);
    }

    private static boolean isDesert(Level level, BlockPos pos) {
        // Passes either through the tag or through a name substring, so a biome outside the tag
        // still counts if its path contains "desert".
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207614_) || biomeNameContains(level, pos, "desert");
    }

    private static boolean isPlains(Level level, BlockPos pos) {
        // Substring, not equality: any biome path containing "plains" matches, wherever it appears
        // in the path.
        return biomeNameContains(level, pos, "plains");
    }

    private static boolean isFlowerForest(Level level, BlockPos pos) {
        return biomeNameContains(level, pos, "flower_forest");
    }

    private static boolean isBambooJungle(Level level, BlockPos pos) {
        // Matches any biome path containing "bamboo"; legend_21, legend_22 and legend_30 all use
        // this test.
        return biomeNameContains(level, pos, "bamboo");
    }

    private static boolean isTaiga(Level level, BlockPos pos) {
        return biomeNameContains(level, pos, "taiga");
    }

    private static boolean isDarkForest(Level level, BlockPos pos) {
        // Shares the substring approach, so a path containing "dark_forest" anywhere matches.
        return biomeNameContains(level, pos, "dark_forest");
    }

    /**
     * Only the path of the biome key is compared, not its namespace. A biome holder without a key
     * yields an empty Optional, which orElse turns into false instead of throwing.
     */
    private static boolean biomeNameContains(Level level, BlockPos pos, String substring) {
        return level.m_204166_(pos).m_203543_()
                .map(key -> key.m_135782_().m_135815_().contains(substring))
                .orElse(false);
    }

    /**
     * 判断附近是否有堡垒遗迹、下界要塞、掠夺者前哨站或石墙结构的特征方块。
     */
    private static boolean isFortressOrOutpostWall(Level level, BlockPos pos) {
        // 堡垒遗迹
        boolean bastion = hasAnyBlockNearby(level, pos, 16,
                Blocks.f_50730_, Blocks.f_50735_, Blocks.f_50706_);

        // 下界要塞
        boolean netherFortress = hasAnyBlockNearby(level, pos, 16,
                Blocks.f_50197_, Blocks.f_50198_, Blocks.f_50199_);

        // 掠夺者前哨站：有特殊结构方块组合
        boolean pillagerOutpost = hasBlockNearby(level, pos, Blocks.f_50004_, 16)
                && hasAnyBlockNearby(level, pos, 16, Blocks.f_50652_, Blocks.f_50274_);

        // 后备：附近同时存在两种墙体方块
        boolean stoneWallStructure = hasBlockNearby(level, pos, Blocks.f_50222_, 10)
                && hasBlockNearby(level, pos, Blocks.f_50609_, 10);

        // All four checks above are computed before this line combines them, so every scan runs
        // even when the first one already found a match. That can mean up to three radius-16 cube
        // scans of 35,937 positions each, plus the radius-10 scans.
        return bastion || netherFortress || pillagerOutpost || stoneWallStructure;
    }

    /**
     * Unlike isFortressOrOutpostWall, the || chain here short-circuits, so later scans run only
     * when earlier ones fail, and the paired check inside the brackets runs only after its first
     * block is found.
     */
    private static boolean hasRuinedPortalBlocks(Level level, BlockPos pos) {
        // 废弃传送门遗迹的特征方块
        return hasBlockNearby(level, pos, Blocks.f_50723_, 12)
                || hasBlockNearby(level, pos, Blocks.f_50706_, 12)
                || (hasBlockNearby(level, pos, Blocks.f_50080_, 12)
                    && hasAnyBlockNearby(level, pos, 12, Blocks.f_50134_, Blocks.f_50450_));
    }

    /**
     * Returns on the first hit, so the cost depends on where the block is; a miss at radius 10
     * visits all 21³ = 9,261 cells.
     */
    private static boolean hasBlockNearby(Level level, BlockPos center, Block block, int radius) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    mutable.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(mutable).m_60713_(block)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * At each cell the state is read again for every candidate block, so k candidates cost up to k
     * reads per cell; true as soon as any candidate appears anywhere in the cube.
     */
    private static boolean hasAnyBlockNearby(Level level, BlockPos center, int radius, Block... blocks) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    mutable.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    for (Block b : blocks) {
                        if (level.m_8055_(mutable).m_60713_(b)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查附近区域是否有任意陶瓦类方块（沙漠神殿）
     */
    private static boolean hasTerracottaNearby(Level level, BlockPos center, int radius) {
        // Radius 15 covers 31³ = 29,791 cells when nothing is found.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    mutable.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    // Compares the registry path as a substring, so every block type whose path
                    // contains "terracotta", from any namespace, counts.
                    String id = ForgeRegistries.BLOCKS
                            .getKey(level.m_8055_(mutable).m_60734_()).m_135815_();
                    if (id.contains("terracotta")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查附近20格内是否有指定类型的实体
     */
    private static <T extends Entity> boolean hasEntityNearby(
            Level level, BlockPos center, Class<T> entityClass) {
        // The box starts from the single block at center and m_82400_ is applied with 20.0; the
        // list is only checked for emptiness, so one entity of the class is enough.
        var box = new AABB(center).m_82400_(20.0);
        return !level.m_45976_(entityClass, box).isEmpty();
    }

    private static boolean isNight(Level level) {
        // The value is reduced modulo 24000. For example, 36,500 gives 12,500, which lies in the
        // 12,000 to 23,000 range, so it is night. Both ends are inclusive, and isDay is the exact
        // complement.
        long dayTime = level.m_46468_() % 24000L;
        return dayTime >= 12000 && dayTime <= 23000;
    }

    private static boolean isDay(Level level) {
        // Java's % keeps the sign, so a negative value from m_46468_ leaves a negative remainder,
        // which counts as day here and never as night.
        long dayTime = level.m_46468_() % 24000L;
        return dayTime < 12000 || dayTime > 23000;
    }

    private static boolean isFullMoon(Level level) {
        // 月相：0=满月, 4=新月
        return level.m_46941_() == 0;
    }

    /**
     * legend_8 writes the same two weather calls inline instead of calling this helper.
     */
    private static boolean isFoggy(Level level) {
        // 以下雨但非雷暴近似有雾
        return level.m_46471_() && !level.m_46470_();
    }

    private static boolean isGraveyard(Level level, BlockPos pos) {
        return biomeNameContains(level, pos, "graveyard")
                || hasBlockNearby(level, pos, Blocks.f_50135_, 20);
    }

    private static boolean isLake(Level level, BlockPos pos) {
        // The name test is tried first; only when it fails does the 11 × 11 water count run.
        return biomeNameContains(level, pos, "lake") || hasLargeWaterBody(level, pos);
    }

    private static boolean isVillage(Level level, BlockPos pos) {
        // The radius-50 scan runs first and is the most expensive in the class; the radius-20
        // check for the second block runs only when it finds nothing. Every entry using this also
        // scans for a block of its own first.
        return hasBlockNearby(level, pos, Blocks.f_50680_, 50)
                || hasBlockNearby(level, pos, Blocks.f_50681_, 20);
    }

    /**
     * Same scan as hasBlockNearby with one fixed block; radius 5 covers 11³ = 1,331 cells.
     */
    private static boolean hasWaterNearby(Level level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    mutable.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(mutable).m_60713_(Blocks.f_49990_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Samples only the center's own layer: 11 × 11 = 121 cells, with the center cell included.
     */
    private static boolean hasWaterSurrounding(Level level, BlockPos center) {
        // 同一高度11x11范围内水方块超过10个
        int waterCount = 0;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                mutable.m_122178_(center.m_123341_() + dx, center.m_123342_(), center.m_123343_() + dz);
                if (level.m_8055_(mutable).m_60713_(Blocks.f_49990_)) {
                    waterCount++;
                }
            }
        }
        // Needs at least 11 matching cells; exactly 10 fails. Since only one layer is read, a
        // position one block above the water's level counts none of that water.
        return waterCount > 10;
    }

    private static boolean hasLargeWaterBody(Level level, BlockPos center) {
        // Just delegates, so isLake and legend_47's river branch apply the same 11-cell threshold.
        return hasWaterSurrounding(level, center);
    }

    private static boolean hasBlockAbove(Level level, BlockPos center, Block block, int heightAbove) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Starts at dy = 1, so the block at center itself never counts; only the column straight
        // above it is read, up to heightAbove blocks.
        for (int dy = 1; dy <= heightAbove; dy++) {
            mutable.m_122178_(center.m_123341_(), center.m_123342_() + dy, center.m_123343_());
            if (level.m_8055_(mutable).m_60713_(block)) {
                return true;
            }
        }
        return false;
    }

    private static int getLightLevel(Level level, BlockPos pos) {
        return level.m_46803_(pos);
    }

    private static void add(String storyId, BiPredicate<Level, BlockPos> check, String hint) {
        // Appends without checking for an existing id, so a repeated id would add a second entry,
        // and getHint would keep returning the first one's text.
        ENTRIES.add(new Entry(storyId, check, hint));
    }
}
