/*
 * Maps a relic registry id back to the story that awards it by linear search, returning the first
 * match or null; a null echoId never matches, because equals(null) is false.
 */
package com.bridetro.story;

public class StoryLookup {
    public static AchievementStory findAchievementStory(String echoId) {
        for (AchievementStory story : AchievementStoryManager.getAllStories()) {
            if (story.getRelicRegistryId().equals(echoId)) {
                return story;
            }
        }
        return null;
    }

    public static StoryData findLegendStory(String echoId) {
        for (StoryData story : StoryManager.getAllStories().values()) {
            for (StoryData.StoryChoice choice : story.getChoices()) {
                if (choice.relicRegistryId().equals(echoId)) {
                    return story;
                }
            }
        }
        return null;
    }
}
