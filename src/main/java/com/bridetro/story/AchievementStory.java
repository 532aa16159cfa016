/*
 * Holds one unchanging achievement story record: id, name, trigger text, relic name, relic effect
 * text, the relic's registry id and a tier. Every field is final and set once by the constructor,
 * and the getters only return it.
 */
package com.bridetro.story;

/**
 * 成就故事数据类
 * 每个成就故事包含：故事名、触发条件、遗物信息
 */
public class AchievementStory {

	/**
	 * 故事档次
	 */
	public enum StoryTier {
		/**
		 * Levels run 1 to 4 in declaration order, so a tier's level is its ordinal plus one;
		 * displayName holds the label text for the tier.
		 */
		DUST_SEALED(1, "尘封"),   // 新手成就
		GLIMMER(2, "微光"),       // 普通成就
		BRIGHT_CANDLE(3, "明烛"), // 进阶成就
		RADIANCE(4, "辉光");     // 终极成就

		private final int level;
		private final String displayName;

		StoryTier(int level, String displayName) {
			this.level = level;
			this.displayName = displayName;
		}

		public int getLevel() {
			return level;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	private final int id;
	private final String name;           // 故事名
	private final String triggerCondition;  // 触发条件描述
	private final String relicName;      // 遗物名
	private final String relicEffect;    // 遗物效果描述
	/**
	 * Key the manager passes to ModRelics.getRelic to find the relic item; unlike the other
	 * strings it is an identifier rather than display text.
	 */
	private final String relicRegistryId;
	private final StoryTier tier;        // 故事档次

	public AchievementStory(int id, String name, String triggerCondition,
	                        String relicName, String relicEffect, String relicRegistryId, StoryTier tier) {
		this.id = id;
		this.name = name;
		this.triggerCondition = triggerCondition;
		this.relicName = relicName;
		this.relicEffect = relicEffect;
		this.relicRegistryId = relicRegistryId;
		this.tier = tier;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTriggerCondition() {
		return triggerCondition;
	}

	public String getRelicName() {
		return relicName;
	}

	public String getRelicEffect() {
		return relicEffect;
	}

	public String getRelicRegistryId() {
		return relicRegistryId;
	}

	public StoryTier getTier() {
		return tier;
	}
}
