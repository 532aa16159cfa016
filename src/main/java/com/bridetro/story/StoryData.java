/*
 * Holds one legend story as fixed text fields plus its list of player choices, and each choice
 * names the relic it leads to. Instances are built once through the constructor and read through
 * getters. StoryLookup scans these choices to find the story behind a relic id.
 */
package com.bridetro.story;

import java.util.List;

public class StoryData {
    private final String id;
    private final String title;
    private final String subtitle;
    private final String spawningLocation;
    private final String locationDescription;
    private final String resonanceMethod;
    private final String dialogueOpening;
    /**
     * Stored as the reference passed in and returned as is by getChoices, so the final field fixes
     * which list is held but not its contents.
     */
    private final List<StoryChoice> choices;
    private final String npcName;

    public StoryData(String id, String title, String subtitle, String spawningLocation, String locationDescription,
            String resonanceMethod, String dialogueOpening, List<StoryChoice> choices,
            String npcName) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.spawningLocation = spawningLocation;
        this.locationDescription = locationDescription;
        this.resonanceMethod = resonanceMethod;
        this.dialogueOpening = dialogueOpening;
        this.choices = choices;
        this.npcName = npcName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSpawningLocation() {
        return spawningLocation;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public String getResonanceMethod() {
        return resonanceMethod;
    }

    public String getDialogueOpening() {
        return dialogueOpening;
    }

    public List<StoryChoice> getChoices() {
        return choices;
    }

    public String getNpcName() {
        return npcName;
    }

    /**
     * One branch of a story's dialogue: the player's line, the ghost's reply, and the relic it
     * awards with that relic's name, effect text and registry id.
     */
    public static class StoryChoice {
        private final String playerText;
        private final String ghostResponse;
        private final String relicName;
        private final String relicEffect;
        /**
         * The key StoryLookup.findLegendStory compares against; a null here makes that lookup
         * throw when it reaches this choice.
         */
        private final String relicRegistryId;

        public StoryChoice(String playerText, String ghostResponse, String relicName, String relicEffect,
                String relicRegistryId) {
            this.playerText = playerText;
            this.ghostResponse = ghostResponse;
            this.relicName = relicName;
            this.relicEffect = relicEffect;
            this.relicRegistryId = relicRegistryId;
        }

        public String playerText() {
            return playerText;
        }

        public String ghostResponse() {
            return ghostResponse;
        }

        public String relicName() {
            return relicName;
        }

        public String relicEffect() {
            return relicEffect;
        }

        public String relicRegistryId() {
            return relicRegistryId;
        }
    }
}
