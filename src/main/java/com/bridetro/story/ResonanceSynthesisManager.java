/*
 * Keeps static tables of artifact names, descriptions, material labels, cooldowns and synthesis
 * recipes; init fills them, and until it runs every lookup finds nothing. A recipe key is the
 * center ID, a colon, then the six legend echo IDs, sorted and comma-joined, so slot order never
 * matters. trySynthesis, isKnownArtifactRecipe and findMatchingRecipe build that key from stacks
 * via getCenterItemId and getEchoId. tryNetheriteReSynthesis matches the legend part only and also
 * requires the artifact in the player's crafted set. Artifact stacks carry their ID, cooldown and
 * last-use second in their tag.
 */
package com.bridetro.story;

import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 谐振合成法阵管理器
 * 定义所有合成公式，验证配方合法性，管理神器物品。
 * <p>
 * 合成配方格式：
 * - 中心物品：回响物品 或 因果枝
 * - 六位：6 位传说回响
 * - 六位顺序无关，但组合必须匹配已定义的配方
 */
public class ResonanceSynthesisManager {
    
    // 配方注册表: "center_id:id1,id2,id3,id4,id5,id6" (id排序后) -> 神器ID
    private static final Map<String, String> RECIPES = new HashMap<>();
    
    // 神器冷却配置 (秒)
    private static final Map<String, Integer> ARTIFACT_COOLDOWNS = new HashMap<>();
    
    // 神器显示名称
    private static final Map<String, String> ARTIFACT_DISPLAY_NAMES = new HashMap<>();
    
    // 神器描述
    private static final Map<String, String> ARTIFACT_DESCRIPTIONS = new HashMap<>();
    
    // 神器主材料
    private static final Map<String, String> ARTIFACT_MATERIALS = new HashMap<>();
    
    // ===== 初始化 =====
    
    public static void init() {
        // Calling init again re-puts the same keys with the same values, leaving the maps
        // unchanged.
        initArtifactRecipes();
    }
    
    /**
     * Registers seven artifacts, each with a name, description, material, cooldown and recipe;
     * getAllArtifactIds reads the display-name map, so an artifact is listed only if it has a name
     * here.
     */
    private static void initArtifactRecipes() {
        // 神器显示名称
        ARTIFACT_DISPLAY_NAMES.put("artifact_end_scales", "终末之鳞");
        ARTIFACT_DESCRIPTIONS.put("artifact_end_scales", "坦克·守护 - 以身躯为盾，承受一切攻击");
        // Material values are plain labels returned by getArtifactMaterial; nothing in this class
        // resolves them to items.
        ARTIFACT_MATERIALS.put("artifact_end_scales", "DRAGON_SCALE");
        
        ARTIFACT_DISPLAY_NAMES.put("artifact_wither_star", "凋零之星");
        ARTIFACT_DESCRIPTIONS.put("artifact_wither_star", "战士·审判 - 以凋零为刃，审判一切生命");
        ARTIFACT_MATERIALS.put("artifact_wither_star", "NETHER_STAR");
        
        ARTIFACT_DISPLAY_NAMES.put("artifact_dark_core", "深黯之核");
        ARTIFACT_DESCRIPTIONS.put("artifact_dark_core", "矿工·传承 - 以双手改变大地，以坚韧传承技艺");
        ARTIFACT_MATERIALS.put("artifact_dark_core", "SCULK_CATALYST");
        
        ARTIFACT_DISPLAY_NAMES.put("artifact_silent_blade", "静寂之刃");
        ARTIFACT_DESCRIPTIONS.put("artifact_silent_blade", "刺客·暗夜 - 在黑暗中行动，以静默掩藏杀意");
        ARTIFACT_MATERIALS.put("artifact_silent_blade", "SILENT_EYE");
        
        ARTIFACT_DISPLAY_NAMES.put("artifact_undying_soul", "不毁之魂");
        ARTIFACT_DESCRIPTIONS.put("artifact_undying_soul", "匠人·永恒 - 造物永不朽，传承永不熄");
        ARTIFACT_MATERIALS.put("artifact_undying_soul", "ALLOY_ESSENCE");
        
        ARTIFACT_DISPLAY_NAMES.put("artifact_life_string", "追命之符");
        ARTIFACT_DESCRIPTIONS.put("artifact_life_string", "猎手·追日 - 追途不可及的目标，以远程一击定万众");
        ARTIFACT_MATERIALS.put("artifact_life_string", "GUNGNIR_TIP");
        
        ARTIFACT_DISPLAY_NAMES.put("artifact_causality_ring", "因果之环");
        ARTIFACT_DESCRIPTIONS.put("artifact_causality_ring", "非酋·命运 - 好运、命运转折、天降之礼");
        ARTIFACT_MATERIALS.put("artifact_causality_ring", "CAUSALITY_BRANCH");
        
        // 神器冷却时间 (秒)
        ARTIFACT_COOLDOWNS.put("artifact_end_scales", 30);      // 终末之鳞: 30秒
        ARTIFACT_COOLDOWNS.put("artifact_wither_star", 60);     // 凋零之星: 60秒
        ARTIFACT_COOLDOWNS.put("artifact_dark_core", 15);       // 深黯之核: 15秒
        ARTIFACT_COOLDOWNS.put("artifact_silent_blade", 15);    // 静寂之刃: 15秒
        ARTIFACT_COOLDOWNS.put("artifact_undying_soul", 45);    // 不毁之魂: 45秒
        ARTIFACT_COOLDOWNS.put("artifact_life_string", 40);     // 追命之符: 40秒
        ARTIFACT_COOLDOWNS.put("artifact_causality_ring", 5);   // 因果之环: 5秒
        
        // 注册合成配方: 中心物品 + 6个传说回响 -> 神器
        // 格式: 中心:id1,id2,id3,id4,id5,id6 (id排序后)
        
        // 终末之鳞
        addRecipe("mortal_dragon_scale", "artifact_end_scales",
            "mengjiang_tear", "shennong_sweat", "mulan_armor", "fire_ember", "nemean_hide", "thor_belt");
        
        // 凋零之星
        addRecipe("mortal_nether_star_shard", "artifact_wither_star",
            "zhongkui_talisman", "dustless_staff", "righteous_token", "yue_army_token", "underworld_petal", "kusanagi_aura");
        
        // 深黯之核
        addRecipe("mortal_sculk_core", "artifact_dark_core",
            "yugong_pickaxe", "kuafu_soil", "ink_stone", "libai_whisker", "plowshare_handle", "taigong_rod");
        
        // 静寂之刃
        addRecipe("mortal_silent_eye", "artifact_silent_blade",
            "jingwei_wing", "fairy_petal", "wind_flag", "warhorse_mane", "truth_thread", "amaterasu_dust");
        
        // 不毁之魂
        addRecipe("mortal_alloy_essence", "artifact_undying_soul",
            "rustless_stone", "milkyway_stardust", "kaguya_bamboo", "chicken_leg_wood", "minotaur_horn", "gilgamesh_tablet");
        
        // 追命之符
        addRecipe("houyi_bowstring", "artifact_life_string",
            "broken_string", "gungnir_tip", "unfalling_light", "eternal_thunder", "finn_thumb", "starlight");
        
        // 因果之环
        addRecipe("causality_branch", "artifact_causality_ring",
            "westlake_pearl", "scarab", "sinbad_compass", "zhangqian_tassel", "first_character", "seven_color_feather");
    }
    
    /**
     * 注册一个合成配方
     * @param centerId 中心物品ID
     * @param artifactId 产出神器ID
     * @param legendIds 6个传说回响ID
     */
    private static void addRecipe(String centerId, String artifactId, String... legendIds) {
        // Example: these legends sort to
        // "fire_ember,mengjiang_tear,mulan_armor,nemean_hide,shennong_sweat,thor_belt", giving the
        // key "mortal_dragon_scale:" followed by that list.
        List<String> sorted = new ArrayList<>(Arrays.asList(legendIds));
        Collections.sort(sorted);
        // A second recipe with the same center and legend set replaces the first. The legend count
        // is not checked here, but lookups only ever build six-ID keys.
        RECIPES.put(centerId + ":" + String.join(",", sorted), artifactId);
    }
    
    // ===== 法阵验证 =====
    
    /**
     * 判断回响ID是否为传说回响（非空且不以 mortal_ 开头）
     */
    public static boolean isLegendEcho(String echoId) {
        // Any non-null ID without the mortal_ prefix passes, so an ID such as houyi_bowstring
        // placed in a legend slot would be collected as a legend.
        return echoId != null && !echoId.startsWith("mortal_");
    }
    
    /**
     * 判断物品ID是否为凡世仿品（以 mortal_ 开头）
     */
    public static boolean isMortalEcho(String echoId) {
        // For non-null IDs this is the exact opposite of isLegendEcho; both return false for null.
        return echoId != null && echoId.startsWith("mortal_");
    }
    
    /**
     * 尝试创建神器
     * 规则：中心物品 + 6个传说回响 = 神器
     * @param legendSlots 法阵槽位中的物品
     * @param centerSlot 中心槽位的物品
     * @return 以 "artifact:" 开头的神器ID，或以 "error:" 开头的错误描述
     */
    public static String trySynthesis(List<ItemStack> legendSlots, ItemStack centerSlot) {
        // ===== 第一步：中心物品验证 =====
        if (centerSlot.m_41619_()) {
            // Checks run in a fixed order and the first failure is returned: the center stack,
            // then an unrecognised center, then the echo count, then the recipe lookup.
            return "error:need_center_item";
        }
        
        String centerId = getCenterItemId(centerSlot);
        if (centerId == null) {
            return "error:unknown_center_item";
        }
        
        // ===== 第二步：收集并验证6个传说回响 =====
        List<String> legendIds = new ArrayList<>();
        for (ItemStack slot : legendSlots) {
            if (slot.m_41619_()) continue; // 空槽位跳过
            
            // Non-echo items and mortal_ echoes are silently ignored rather than reported. The
            // same echo placed twice counts twice, and such a key cannot match any shown recipe,
            // since each recipe lists six distinct IDs.
            String echoId = getEchoId(slot);
            if (isLegendEcho(echoId)) {
                legendIds.add(echoId);
            }
        }
        
        // Example: five legend echoes plus one mortal_ echo give a size of 5, which fails here.
        if (legendIds.size() != 6) {
            return "error:need_exactly_6_echoes";
        }
        
        // ===== 第三步：查找配方 =====
        List<String> sorted = new ArrayList<>(legendIds);
        Collections.sort(sorted);
        String key = centerId + ":" + String.join(",", sorted);
        String artifactId = RECIPES.get(key);
        
        if (artifactId != null) {
            // Callers tell success from failure by the "artifact:" or "error:" prefix of the
            // returned string.
            return "artifact:" + artifactId;
        }
        
        return "error:invalid_recipe";
    }
    
    /**
     * 获取中心物品的标识ID（返回配方查找用的key）
     */
    public static String getCenterItemId(ItemStack stack) {
        if (stack.m_41619_()) return null;
        
        // 回响物品：返回回响ID
        String echoId = getEchoId(stack);
        // Echo items take precedence, so echo_mortal_dragon_scale yields "mortal_dragon_scale".
        // Any echo item is accepted at this point; only the recipe lookup decides whether it is a
        // valid center.
        if (echoId != null) return echoId;
        
        // 因果枝：直接注册表查询
        ResourceLocation regName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Only the path is compared, not the namespace, so an item named causality_branch in any
        // namespace matches.
        if (regName != null && "causality_branch".equals(regName.m_135815_())) {
            return "causality_branch";
        }
        
        return null;
    }
    
    /**
     * 尝试重铸已打造过的神器
     * 只按6个传说回响匹配配方，不看中心物品
     * @param legendSlots 传说回响槽位
     * @param craftedArtifacts 已打造的传说神器ID集合
     * @return 以 "artifact:" 开头的神器ID，或以 "error:" 开头的错误描述
     */
    public static String tryNetheriteReSynthesis(List<ItemStack> legendSlots, Set<String> craftedArtifacts) {
        // 收集6个传说回响并排序
        List<String> legendIds = new ArrayList<>();
        for (ItemStack slot : legendSlots) {
            if (slot.m_41619_()) continue;
            String echoId = getEchoId(slot);
            if (isLegendEcho(echoId)) {
                legendIds.add(echoId);
            }
        }
        
        if (legendIds.size() != 6) {
            return "error:need_exactly_6_echoes";
        }
        
        // 构造回响键（排序后）
        Collections.sort(legendIds);
        // Here legendIds itself is sorted in place; trySynthesis sorts a copy instead.
        String legendKey = String.join(",", legendIds);
        
        // 在配方中匹配：找到回响键相同的条目
        for (Map.Entry<String, String> entry : RECIPES.entrySet()) {
            // With a limit of 2, only the first colon separates the center from the legend list.
            String[] parts = entry.getKey().split(":", 2);
            if (parts.length != 2) continue;
            // The first entry in HashMap iteration order whose legend part matches wins. If two
            // recipes shared a legend set with different centers, which one is returned would not
            // be defined.
            if (!parts[1].equals(legendKey)) continue;
            
            String artifactId = entry.getValue();
            
            // 检查是否为已制神器（不允许第一次就走此配方）
            if (!craftedArtifacts.contains(artifactId)) {
                // Returns at the first matching entry without trying any others.
                return "error:first_time_only";
            }
            
            return "artifact:" + artifactId;
        }
        
        return "error:invalid_recipe";
    }
    
    /**
     * 从回响物品获取其ID（注册名去掉 echo_ 前缀）
     */
    public static String getEchoId(ItemStack stack) {
        if (stack.m_41619_()) return null;
        
        ResourceLocation regName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (regName == null) return null;
        
        String path = regName.m_135815_();
        if (path.startsWith("echo_")) {
            // 5 is the length of "echo_"; for example, "echo_thor_belt" becomes "thor_belt".
            return path.substring(5); // 去掉 echo_ 前缀
        }
        return null;
    }
    
    // ===== 回响显示 =====
    
    /**
     * 获取回响的显示名称
     */
    public static String getEchoDisplayName(String echoId) {
        if (echoId == null) return "Unknown";
        
        // 构造翻译键
        String key = "item.bridetro.legend_echo_" + echoId;
        Component name = Component.m_237115_(key);
        return name.getString();
    }
    
    // ===== 神器物品创建 =====
    
    /**
     * 创建传说神器物品
     */
    public static ItemStack createArtifactItem(String artifactId) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("ArtifactId", artifactId);
        tag.m_128356_("LastUsed", 0L);
        // Unregistered IDs still get a 10-second cooldown written into the tag.
        int cooldown = ARTIFACT_COOLDOWNS.getOrDefault(artifactId, 10);
        tag.m_128405_("Cooldown", cooldown);
        
        // 尝试从ItemRegistry获取对应的神器物品
        Item artifactItem = ForgeRegistries.ITEMS.getValue(
            new ResourceLocation("bridetro", artifactId)
        );
        
        ItemStack stack;
        if (artifactItem != null) {
            stack = new ItemStack(artifactItem);
        } else {
            // 兜底：使用通用的传说神器物品
            stack = new ItemStack((ItemLike) ModItems.LEGEND_ARTIFACT.get());
        }
        stack.m_41751_(tag);
        return stack;
    }
    
    /**
     * 检查神器是否可以使用（冷却时间已过）
     */
    public static boolean canUseArtifact(ItemStack stack) {
        // Stacks that fail this check always count as usable.
        if (stack.m_41619_() || !stack.m_41782_()) return true;
        
        CompoundTag tag = stack.m_41783_();
        long lastUsed = tag.m_128454_("LastUsed");
        int cooldown = tag.m_128451_("Cooldown");
        // The cooldown uses wall-clock seconds, not game time. Example: LastUsed 1000, Cooldown
        // 30, now 1029 gives 29 < 30, so false; at 1030 it is true. A new item has LastUsed 0, so
        // it is usable at once.
        long currentTime = System.currentTimeMillis() / 1000L;
        
        return (currentTime - lastUsed) >= cooldown;
    }
    
    /**
     * 记录神器使用时间（开始冷却）
     */
    public static void markArtifactUsed(ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_(); // 自动创建标签
        // Only the timestamp is written; the Cooldown value stays as set by createArtifactItem.
        tag.m_128356_("LastUsed", System.currentTimeMillis() / 1000L);
    }
    
    /**
     * 获取剩余冷却时间 (秒)
     */
    public static int getRemainingCooldown(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) return 0;
        
        CompoundTag tag = stack.m_41783_();
        long lastUsed = tag.m_128454_("LastUsed");
        int cooldown = tag.m_128451_("Cooldown");
        long currentTime = System.currentTimeMillis() / 1000L;
        
        long elapsed = currentTime - lastUsed;
        // Example: LastUsed 1000, Cooldown 30, now 1012 gives 18; from 1030 onward the negative
        // difference is clamped to 0.
        return Math.max(0, (int)(cooldown - elapsed));
    }
    
    // ===== 查询方法 =====
    
    public static String getArtifactDisplayName(String artifactId) {
        // An unknown ID falls back to the ID itself; descriptions and materials fall back to "".
        return ARTIFACT_DISPLAY_NAMES.getOrDefault(artifactId, artifactId);
    }
    
    /**
     * 获取神器描述
     */
    public static String getArtifactDescription(String artifactId) {
        return ARTIFACT_DESCRIPTIONS.getOrDefault(artifactId, "");
    }
    
    /**
     * 获取神器的主材料物品ID
     */
    public static String getArtifactMaterial(String artifactId) {
        return ARTIFACT_MATERIALS.getOrDefault(artifactId, "");
    }
    
    /**
     * 检查ItemStack是否是指定ID的神器物品
     */
    public static boolean isSpecificArtifact(ItemStack stack, String artifactId) {
        if (stack.m_41619_() || !stack.m_41782_()) return false;
        CompoundTag tag = stack.m_41783_();
        String id = tag.m_128461_("ArtifactId");
        // Calling equals on the argument means artifactId must not be null.
        return artifactId.equals(id);
    }
    
    /**
     * 检查中心物品+法阵回响是否构成已知的神器配方
     */
    public static boolean isKnownArtifactRecipe(ItemStack centerSlot, List<ItemStack> legendSlots) {
        // Builds the same key as trySynthesis but reports only whether it exists, with no error
        // reason; findMatchingRecipe returns the artifact ID or null instead.
        String centerId = getCenterItemId(centerSlot);
        if (centerId == null) return false;
        List<String> legendIds = new ArrayList<>();
        for (ItemStack slot : legendSlots) {
            if (slot.m_41619_()) continue;
            String echoId = getEchoId(slot);
            if (isLegendEcho(echoId)) legendIds.add(echoId);
        }
        if (legendIds.size() != 6) return false;
        List<String> sorted = new ArrayList<>(legendIds);
        Collections.sort(sorted);
        String key = centerId + ":" + String.join(",", sorted);
        return RECIPES.containsKey(key);
    }
    
    /**
     * 查找与输入匹配的配方对应的神器ID
     */
    public static String findMatchingRecipe(ItemStack centerSlot, List<ItemStack> legendSlots) {
        String centerId = getCenterItemId(centerSlot);
        if (centerId == null) return null;
        List<String> legendIds = new ArrayList<>();
        for (ItemStack slot : legendSlots) {
            if (slot.m_41619_()) continue;
            String echoId = getEchoId(slot);
            if (isLegendEcho(echoId)) legendIds.add(echoId);
        }
        if (legendIds.size() != 6) return null;
        List<String> sorted = new ArrayList<>(legendIds);
        Collections.sort(sorted);
        String key = centerId + ":" + String.join(",", sorted);
        return RECIPES.get(key);
    }
    
    /**
     * 获取生成特定神器所需的所有传说遗物Story ID集合
     */
    public static Set<String> getStoryIdsForArtifact(String artifactId) {
        Set<String> storyIds = new HashSet<>();
        
        // 遍历所有配方，找到产物为artifactId的配方
        for (Map.Entry<String, String> entry : RECIPES.entrySet()) {
            if (!entry.getValue().equals(artifactId)) continue;
            
            // 提取回响ID列表
            String[] parts = entry.getKey().split(":", 2);
            if (parts.length != 2) continue;
            
            String[] echoIds = parts[1].split(",");
            for (String echoId : echoIds) {
                // Echoes that ModRelics maps to no story are skipped. Duplicates collapse in the
                // set, and an unknown artifact yields an empty set.
                String sid = ModRelics.getStoryIdForEcho(echoId);
                if (sid != null) {
                    storyIds.add(sid);
                }
            }
        }
        
        return storyIds;
    }
    
    /**
     * 获取所有已注册的神器ID集合
     */
    public static Set<String> getAllArtifactIds() {
        // Returns a new set, so changes by callers do not reach the registry.
        return new HashSet<>(ARTIFACT_DISPLAY_NAMES.keySet());
    }
    
    /**
     * 获取所有配方数据
     * @return 配方Map，key="centerId:id1,id2,...,id6", value=artifactId
     */
    public static Map<String, String> getAllArtifactRecipes() {
        // Returns a copy of the recipe map; changing it does not alter RECIPES.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : RECIPES.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
