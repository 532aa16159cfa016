/*
 * Keeps a static, insertion-ordered table of fifty built-in achievement stories keyed by story id,
 * and turns a story id into its relic item. loadStories must run before any lookup: it empties the
 * table, refills it through loadBuiltinStories and addStory, and logs the count. getStory,
 * getAllStories and getStoriesByTier read that shared table. createRelicItemStack chains a story
 * lookup with a ModRelics lookup by the story's relic registry id.
 */
package com.bridetro.story;

import com.bridetro.BrideTro;
import com.bridetro.init.ModRelics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * 成就故事管理器
 * 管理所有50个成就故事的数据
 */
public class AchievementStoryManager {

	/**
	 * Shared by every static method and empty until loadStories runs; LinkedHashMap keeps
	 * insertion order (ids 1 to 50), so getAllStories and getStoriesByTier list stories in that
	 * order.
	 */
	private static final Map<Integer, AchievementStory> STORIES = new LinkedHashMap<>();

	/**
	 * 加载所有故事数据
	 */
	public static void loadStories() {
		// Clearing first means a repeated call leaves exactly the built-in entries, with nothing
		// left over from earlier contents.
		STORIES.clear();

		loadBuiltinStories();

		// The logged count is the map size after loading, so a repeated id in the built-in list
		// would show as fewer than 50.
		BrideTro.LOGGER.info("Loaded {} achievement stories", STORIES.size());
	}

	/**
	 * 加载内置故事（50个）
	 */
	private static void loadBuiltinStories() {
		// 尘封（1~20号）
		addStory(1, "初识林木", "第一次徒手破坏原木", "木屑", "挖掘速度+2%", "mortal_wood_chips", 0); // DUST_SEALED
		// The last argument is the tier index handed to addStory, with 0 meaning DUST_SEALED; the
		// relic effect string is stored as text only and is not parsed here.
		addStory(2, "初铸镐头", "第一次合成木镐", "木镐柄", "挖掘速度+2%", "mortal_pickaxe_handle", 0);
		addStory(3, "初试炉火", "第一次使用熔炉烧炼物品", "炉灰", "经验获取+2%", "mortal_furnace_ash", 0);
		addStory(4, "初入梦乡", "第一次在床上睡觉度过夜晚", "棉絮", "生命上限+2%", "mortal_cotton_wisp", 0);
		addStory(5, "初垂钓竿", "第一次钓到鱼", "鱼鳞", "幸运+1", "mortal_fish_scale", 0);
		addStory(6, "初易绿宝", "第一次与村民交易", "绿宝石碎块", "交易折扣+3%", "mortal_emerald_shard", 0);
		addStory(7, "初窥魔咒", "第一次使用附魔台", "附魔书残页", "经验获取+3%", "mortal_torn_page", 0);
		addStory(8, "初调灵药", "第一次使用酿造台", "玻璃渣", "药水持续时间+3%", "mortal_glass_shard", 0);
		addStory(9, "初得伙伴", "第一次驯服狼或猫", "兽毛", "近战伤害+5%", "mortal_beast_fur", 0);
		addStory(10, "初跨骏马", "第一次骑乘马并跳跃", "马蹄铁", "跳跃高度+0.2格", "mortal_horseshoe", 0);
		addStory(11, "初收嘉禾", "第一次收获小麦", "麦穗", "经验获取+2%", "mortal_wheat_ear", 0);
		addStory(12, "初烹肉食", "第一次用熔炉烤熟肉", "肉汤", "受到治疗+3%", "mortal_meat_juice", 0);
		addStory(13, "初留墨痕", "第一次合成书与笔", "墨水滴", "经验获取+3%", "mortal_ink_stain", 0);
		addStory(14, "初展舆图", "第一次制作并展开地图", "地图边角", "移动速度+2%", "mortal_map_corner", 0);
		addStory(15, "初探地底", "第一次进入Y<32的洞穴", "岩石碎屑", "挖掘速度+2%", "mortal_rock_debris", 0);
		addStory(16, "初涉波涛", "第一次水中连续游30秒", "水滴", "游泳速度+3%", "mortal_water_drop", 0);
		addStory(17, "初试腾跃", "第一次连续跳跃10次", "弹力草", "跳跃高度+0.1格", "mortal_spring_grass", 0);
		addStory(18, "初匿身形", "第一次潜行避开怪物", "夜行衣线", "移动速度+2%", "mortal_night_thread", 0);
		addStory(19, "初披坚甲", "第一次合成皮革盔甲", "皮革碎片", "护甲值+2%", "mortal_leather_scrap", 0);
		addStory(20, "初尝败北", "第一次死亡", "守护之灵", "受到治疗+2%", "mortal_ghost_sigh", 0);

		// 微光（21~35号）
		addStory(21, "深岩之下", "第一次到达Y=0以下", "深板岩碎块", "挖掘速度+5%", "mortal_deepslate_chunk", 1); // GLIMMER
		addStory(22, "云巅之上", "第一次到达Y=200以上", "云朵", "伤害减免+5%", "mortal_cloud_wisp", 1);
		addStory(23, "村钟回响", "第一次进入村庄并敲钟", "钟铃", "移动速度+5%", "mortal_bell_tongue", 1);
		addStory(24, "深海迷城", "第一次进入海底神殿", "鎏金海晶砖", "水下呼吸时间+15%", "mortal_prismarine_grain", 1);
		addStory(25, "黄沙秘宝", "第一次进入沙漠神殿", "沙尘结晶", "伤害减免+5%", "mortal_sand_crystal", 1);
		addStory(26, "藤蔓机关", "第一次进入丛林神殿", "藤蔓触须", "跳跃高度+0.2格", "mortal_vine_tendril", 1);
		addStory(27, "踏足炼狱", "第一次进入下界", "岩浆结晶", "伤害减免+5%", "mortal_lava_debris", 1);
		addStory(28, "虚空彼岸", "第一次进入末地", "末影结晶", "移动速度+5%", "mortal_ender_dust", 1);
		addStory(29, "冰窟暗室", "第一次找到雪屋地下室", "冰雪结晶", "伤害减免+5%", "mortal_arctic_fur", 1);
		addStory(30, "哨塔克敌", "第一次击败掠夺者队长", "镇厄之铃", "受到治疗+5%", "mortal_illager_thread", 1);
		addStory(31, "沉舟遗藏", "第一次找到沉船宝箱", "船帆布", "游泳速度+5%", "mortal_ship_sail", 1);
		addStory(32, "破图寻珍", "第一次用藏宝图挖到宝箱", "褪色的藏宝图", "幸运+1", "mortal_gold_grain", 1);
		addStory(33, "残垣遗烬", "第一次找到废弃下界传送门", "久熄的燧石", "伤害减免+3%", "mortal_obsidian_shard", 1);
		addStory(34, "书阁觅典", "第一次找到要塞图书馆", "古老羊皮纸", "经验获取+5%", "mortal_ancient_parchment", 1);
		addStory(35, "紫晶洞天", "第一次找到紫晶洞", "紫水晶碎块", "挖掘速度+3%", "mortal_amethyst_shard", 1);

		// 明烛（36~45号）
		addStory(36, "铁卫之花", "第一次拯救村庄免受袭击", "铁铸虞美人", "护甲值+5%", "mortal_rusty_iron", 2);
		addStory(37, "咒术终末", "第一次击败唤魔者", "咒术尘晶", "伤害减免+5%", "mortal_spell_ash", 2);
		addStory(38, "深海守护", "第一次击败远古守卫者", "海洋结晶", "水下挖掘速度+15%", "mortal_sponge_chunk", 2);
		addStory(39, "幽泣之泪", "第一次击败恶魂", "泪晶", "伤害减免+5%", "mortal_tear_crystal", 2);
		addStory(40, "焚云之杖", "第一次击败烈焰人", "熔火余烬", "近战伤害+5%", "mortal_blaze_shard", 2);
		addStory(41, "凋灵之首", "第一次获得凋灵骷髅头", "凋灵骨尘", "负面效果时间-10%", "mortal_bone_dust", 2);
		addStory(42, "浮空之壳", "第一次击败潜影贝", "浮空结晶", "负面效果时间-10%", "mortal_levitation_scale", 2);
		addStory(43, "破晓猎影", "第一次击败幻翼", "残翼", "移动速度+5%", "mortal_phantom_membrane", 2);
		addStory(44, "劫掠溃败", "第一次击败劫掠兽", "劫掠兽兽毛", "击退抗性+10%", "mortal_ravager_hoof", 2);
		addStory(45, "行商初遇", "第一次与流浪商人交易", "旅行袋", "交易折扣+5%", "mortal_travel_bag", 2);

		// 辉光（46~50号）
		addStory(46, "龙陨破晓", "第一次击败末影龙", "龙晶", "伤害减免+10%", "mortal_dragon_scale", 3); // RADIANCE
		addStory(47, "凋零降临", "第一次击败凋灵", "下界晶石", "对亡灵生物伤害+20%", "mortal_nether_star_shard", 3);
		addStory(48, "幽匿故城", "第一次进入深暗之域城市", "幽匿晶石", "挖掘速度+10%", "mortal_sculk_core", 3);
		addStory(49, "循声破默", "第一次击败监守者", "幽匿脉心", "移动速度+10%", "mortal_silent_eye", 3);
		addStory(50, "残骸裹甲", "第一次合成下界合金装备", "不毁结晶", "工具耐久+10%", "mortal_alloy_essence", 3);
	}

	// tier 为档次序号（0~3），未知序号按尘封处理
	private static void addStory(int id, String name, String trigger, String relicName, String relicEffect, String relicId, int tier) {
		int tierId = tier;
		AchievementStory.StoryTier t;
		// The index is one below the tier's level: 3 gives RADIANCE, whose level is 4, and 0 gives
		// DUST_SEALED at level 1.
		switch (tierId) {
			case 0: t = AchievementStory.StoryTier.DUST_SEALED; break;
			case 1: t = AchievementStory.StoryTier.GLIMMER; break;
			case 2: t = AchievementStory.StoryTier.BRIGHT_CANDLE; break;
			case 3: t = AchievementStory.StoryTier.RADIANCE; break;
			default: t = AchievementStory.StoryTier.DUST_SEALED; break;
		}

		// put replaces any earlier story with the same id, so a repeated id keeps only the last
		// call's data.
		STORIES.put(id, new AchievementStory(id, name, trigger, relicName, relicEffect, relicId, t));
	}

	/**
	 * 获取故事
	 */
	public static AchievementStory getStory(int id) {
		// Returns null for an id outside 1 to 50, or for any id before loadStories has run.
		return STORIES.get(id);
	}

	/**
	 * 获取所有故事
	 */
	public static Collection<AchievementStory> getAllStories() {
		// Returns the map's live values view, not a copy, so it reflects later loads, and removing
		// through it removes from the table.
		return STORIES.values();
	}

	/**
	 * 按档次获取故事
	 */
	public static List<AchievementStory> getStoriesByTier(AchievementStory.StoryTier tier) {
		// Builds a new list on each call by scanning every story and comparing tiers by identity,
		// which holds for enum constants; a null tier gives an empty list because every stored
		// story has a non-null tier.
		List<AchievementStory> result = new ArrayList<>();
		for (AchievementStory story : STORIES.values()) {
			if (story.getTier() == tier) {
				result.add(story);
			}
		}
		return result;
	}

	/**
	 * 根据故事ID创建对应的遗物物品
	 */
	public static ItemStack createRelicItemStack(int storyId) {
		AchievementStory story = STORIES.get(storyId);
		// An unknown story id yields ItemStack.f_41583_ rather than null.
		if (story == null) return ItemStack.f_41583_;

		// The relic is looked up by the story's relic registry id; for example, story 1 uses
		// mortal_wood_chips.
		RegistryObject<Item> relicReg = ModRelics.getRelic(story.getRelicRegistryId());
		// When that lookup yields null, the same ItemStack.f_41583_ fallback is returned.
		if (relicReg == null) return ItemStack.f_41583_;

		// Each call creates a new stack of count one from the registered item.
		return new ItemStack(relicReg.get());
	}
}
