/*
 * Holds one player's story progress as four ID sets plus a single resonance session, and
 * round-trips all of it through a CompoundTag. The unlock, complete and craft methods only add to
 * or remove from sets, so repeated calls are harmless. A resonance session is opened with
 * startResonance, advanced with setResonanceProgress or addResonanceProgress, and ended with
 * clearResonance. save writes the resonance keys only while a legend is active, and load empties
 * every field it reads before reading, so a key missing from the tag leaves the matching state
 * empty.
 */
package com.bridetro.story;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * 玩家的故事数据
 * 记录玩家解锁了哪些成就故事和传奇
 */
public class PlayerStoryData {
    // 已解锁的成就故事编号
    private final Set<Integer> unlockedAchievementStories = new HashSet<>();
    // 通过成就线索解锁的传奇ID
    private final Set<String> clueUnlockedLegends = new HashSet<>();
    // 已完成的传奇ID
    private final Set<String> completedLegends = new HashSet<>();
    // 已打造的传说神器ID
    private final Set<String> craftedArtifacts = new HashSet<>();
    
    // 谐振状态
    private String activeResonanceLegend; // 当前正在谐振的传奇ID
    /**
     * No range is enforced on progress; addResonanceProgress accepts any delta, including negative
     * ones.
     */
    private int resonanceProgress; // 谐振进度
    private long resonanceStartTime; // 谐振开始的游戏时间
    /**
     * Kept as three ints and written by save as three int tags; getResonanceStartPos builds a new
     * BlockPos from them on each call.
     */
    private int resonanceStartX, resonanceStartY, resonanceStartZ; // 谐振开始的位置
    /**
     * The field is final and reused across sessions: startResonance and clearResonance empty it in
     * place, so a reference obtained from getResonanceExtra keeps pointing at the live tag.
     */
    private final CompoundTag resonanceExtra = new CompoundTag(); // 谐振额外数据
    
    public PlayerStoryData() {}
    
    // ===== 解锁操作 =====
    
    public void unlockAchievementStory(int storyId) {
        unlockedAchievementStories.add(storyId);
    }
    
    public void unlockLegendClue(String legendId) {
        clueUnlockedLegends.add(legendId);
    }
    
    public void completeLegend(String legendId) {
        completedLegends.add(legendId);
    }

    /**
     * Completion is the only unlock that can be reversed here; clue unlocks, achievement stories
     * and crafted artifacts have no removal method.
     */
    public void uncompleteLegend(String legendId) {
        completedLegends.remove(legendId);
    }
    
    // ===== 查询操作 =====
    
    public boolean isAchievementStoryUnlocked(int storyId) {
        return unlockedAchievementStories.contains(storyId);
    }
    
    public boolean isLegendClueUnlocked(String legendId) {
        return clueUnlockedLegends.contains(legendId);
    }
    
    public boolean isLegendCompleted(String legendId) {
        return completedLegends.contains(legendId);
    }

    // ===== 已打造的传说神器（按神器ID追踪）=====
    public void addCraftedArtifact(String artifactId) {
        craftedArtifacts.add(artifactId);
    }
    
    public boolean hasCraftedArtifact(String artifactId) {
        return craftedArtifacts.contains(artifactId);
    }
    
    /**
     * Returns the live set rather than a copy, so a caller that modifies it changes this player's
     * data directly, and the next save writes that change.
     */
    public Set<String> getCraftedArtifacts() {
        return craftedArtifacts;
    }
    
    public Set<Integer> getUnlockedAchievementStories() {
        return unlockedAchievementStories;
    }
    
    public Set<String> getClueUnlockedLegends() {
        return clueUnlockedLegends;
    }
    
    public Set<String> getCompletedLegends() {
        return completedLegends;
    }
    
    // ===== 谐振状态访问器 =====
    
    public String getActiveResonanceLegend() {
        return activeResonanceLegend;
    }
    
    /**
     * Activity depends only on the legend ID being set; progress and start time are not consulted.
     */
    public boolean hasActiveResonance() {
        return activeResonanceLegend != null;
    }
    
    public int getResonanceProgress() {
        return resonanceProgress;
    }
    
    public long getResonanceStartTime() {
        return resonanceStartTime;
    }
    
    /**
     * Before any session has started, all three coordinates are 0, so this returns the origin.
     */
    public BlockPos getResonanceStartPos() {
        return new BlockPos(resonanceStartX, resonanceStartY, resonanceStartZ);
    }
    
    public CompoundTag getResonanceExtra() {
        return resonanceExtra;
    }
    
    // ===== 谐振状态修改器 =====
    
    public void startResonance(String legendId, long gameTime, BlockPos pos) {
        // Overwrites any session already in progress without checking it; progress restarts at 0
        // and the extra data is emptied.
        this.activeResonanceLegend = legendId;
        this.resonanceProgress = 0;
        this.resonanceStartTime = gameTime;
        this.resonanceStartX = pos.m_123341_();
        this.resonanceStartY = pos.m_123342_();
        this.resonanceStartZ = pos.m_123343_();
        this.resonanceExtra.m_128431_().clear();
    }
    
    public void setResonanceProgress(int progress) {
        this.resonanceProgress = progress;
    }
    
    /**
     * Example: progress 10 with delta -4 becomes 6; nothing clamps the result.
     */
    public void addResonanceProgress(int delta) {
        this.resonanceProgress += delta;
    }
    
    public void clearResonance() {
        // The start coordinates are left untouched, so getResonanceStartPos still returns the last
        // start position after clearing.
        this.activeResonanceLegend = null;
        this.resonanceProgress = 0;
        this.resonanceStartTime = 0;
        this.resonanceExtra.m_128431_().clear();
    }
    
    // ===== 序列化 =====
    
    public CompoundTag save() {
        // The four set entries are written even when empty; the resonance block below is written
        // only conditionally.
        CompoundTag tag = new CompoundTag();
        
        // 成就故事
        tag.m_128385_("AchievementStories", unlockedAchievementStories.stream()
            .mapToInt(Integer::intValue).toArray());
        
        // 线索传奇
        tag.m_128365_("ClueUnlockedLegends", toStringListTag(clueUnlockedLegends));
        
        // 完成的传奇
        tag.m_128365_("CompletedLegends", toStringListTag(completedLegends));
        
        // 已打造传说神器
        tag.m_128365_("CraftedArtifacts", toStringListTag(craftedArtifacts));
        
        // 谐振状态
        if (activeResonanceLegend != null) {
            // load reads the remaining resonance keys only when "ActiveResonance" is present, so
            // these keys are written as one group.
            tag.m_128359_("ActiveResonance", activeResonanceLegend);
            tag.m_128405_("ResonanceProgress", resonanceProgress);
            tag.m_128356_("ResonanceStartTime", resonanceStartTime);
            tag.m_128405_("ResonanceStartX", resonanceStartX);
            tag.m_128405_("ResonanceStartY", resonanceStartY);
            tag.m_128405_("ResonanceStartZ", resonanceStartZ);
            tag.m_128365_("ResonanceExtra", resonanceExtra.m_6426_());
        }
        
        return tag;
    }
    
    public void load(CompoundTag tag) {
        // Clearing first makes load a full replacement of the in-memory state, not a merge with
        // it.
        unlockedAchievementStories.clear();
        clueUnlockedLegends.clear();
        completedLegends.clear();
        craftedArtifacts.clear();
        // clearResonance keeps the in-memory coordinates, so a tag without an active resonance
        // does not reset them.
        clearResonance();
        
        // 成就故事
        if (tag.m_128441_("AchievementStories")) {
            // Example: a saved array [3, 7] leaves exactly stories 3 and 7 unlocked.
            for (int id : tag.m_128465_("AchievementStories")) {
                unlockedAchievementStories.add(id);
            }
        }
        
        // 线索传奇
        if (tag.m_128441_("ClueUnlockedLegends")) {
            for (String id : fromStringListTag(tag.m_128437_("ClueUnlockedLegends", 8))) {
                clueUnlockedLegends.add(id);
            }
        }
        
        // 完成的传奇
        if (tag.m_128441_("CompletedLegends")) {
            for (String id : fromStringListTag(tag.m_128437_("CompletedLegends", 8))) {
                completedLegends.add(id);
            }
        }
        
        // 已打造传说神器
        if (tag.m_128441_("CraftedArtifacts")) {
            for (String id : fromStringListTag(tag.m_128437_("CraftedArtifacts", 8))) {
                craftedArtifacts.add(id);
            }
        }
        
        // 谐振状态
        if (tag.m_128441_("ActiveResonance")) {
            this.activeResonanceLegend = tag.m_128461_("ActiveResonance");
            this.resonanceProgress = tag.m_128451_("ResonanceProgress");
            this.resonanceStartTime = tag.m_128454_("ResonanceStartTime");
            this.resonanceStartX = tag.m_128451_("ResonanceStartX");
            this.resonanceStartY = tag.m_128451_("ResonanceStartY");
            this.resonanceStartZ = tag.m_128451_("ResonanceStartZ");
            // Fills the existing final resonanceExtra instance instead of assigning a new tag, so
            // earlier references to it stay valid.
            this.resonanceExtra.m_128391_(tag.m_128469_("ResonanceExtra"));
        }
    }
    
    // ===== 工具方法 =====
    
    private static ListTag toStringListTag(Set<String> set) {
        ListTag list = new ListTag();
        for (String s : set) {
            // Iteration follows HashSet order, so the order of entries in the saved list is not
            // fixed.
            list.add(StringTag.m_129297_(s));
        }
        return list;
    }
    
    private static Set<String> fromStringListTag(ListTag list) {
        Set<String> set = new HashSet<>();
        // Duplicate strings in the list collapse into a single set entry.
        for (int i = 0; i < list.size(); i++) {
            set.add(list.m_128778_(i));
        }
        return set;
    }
}
