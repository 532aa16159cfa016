/*
 * Keeps the story currently shown on the client in static fields that the whole client shares.
 * setStory fills every field and marks a story as active, clearStory resets them, and the getters
 * read them back. Whichever of the two was called last decides what the getters return.
 */
package com.bridetro.client;

import com.bridetro.story.StoryData;

import java.util.List;

/**
 * 客户端故事数据暂存。
 */
public class ClientStoryData {

    private static String currentTitle = null;
    private static String currentSubtitle = null;
    private static String currentDialogueOpening = null;
    private static List<StoryData.StoryChoice> currentChoices = null;
    /**
     * This field has no initializer, so it reads 0 until setStory or clearStory runs; clearStory
     * sets it to -1.
     */
    private static int currentEntityId;
    private static boolean hasActiveStory = false;
    // 预选选项索引（-1=未预选）
    private static int preSelectedChoice = -1;

    public static void setStory(String storyId, String title, String subtitle,
                                String dialogueOpening, List<StoryData.StoryChoice> choices,
                                int entityId, int preSelected) {
        currentTitle = title;
        currentSubtitle = subtitle;
        currentDialogueOpening = dialogueOpening;
        // The list is stored by reference, so getChoices returns the same list object the caller
        // passed in.
        currentChoices = choices;
        currentEntityId = entityId;
        hasActiveStory = true;
        // The index is stored as given, with no check against the size of choices.
        preSelectedChoice = preSelected;
    }

    public static void clearStory() {
        currentTitle = null;
        currentSubtitle = null;
        currentDialogueOpening = null;
        currentChoices = null;
        currentEntityId = -1;
        hasActiveStory = false;
        preSelectedChoice = -1;
    }

    public static String getTitle() { return currentTitle; }
    public static String getSubtitle() { return currentSubtitle; }
    public static String getDialogueOpening() { return currentDialogueOpening; }
    public static List<StoryData.StoryChoice> getChoices() { return currentChoices; }
    public static int getEntityId() { return currentEntityId; }
    public static boolean hasActiveStory() { return hasActiveStory; }
    public static int getPreSelectedChoice() { return preSelectedChoice; }
}
