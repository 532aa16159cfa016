/*
 * Carries a story's title, subtitle, opening line and branch choices, plus the spirit entity's id,
 * from server to client. On the client, handle hands them to ClientStoryData.setStory. The server
 * builds the packet from a StoryData object, while decode rebuilds it field by field with the
 * seven-argument constructor. Encode and decode must keep the same order: four strings, a choice
 * count, five strings per choice, then two ints. The three-argument constructor sets
 * preSelectedChoice to -1.
 */
package com.bridetro.network;

import com.bridetro.client.ClientStoryData;
import com.bridetro.story.StoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 灵体实体的剧情对话包（服务端 → 客户端）。
 * 包含开场白 + 分支选项。
 */
public class StoryDialoguePacket {

    private final String storyId;
    private final String title;
    private final String subtitle;
    private final String dialogueOpening;
    private final List<StoryData.StoryChoice> choices;
    private final int entityId;
    /** 玩家之前选过的选择索引，-1 表示未选过 */
    private final int preSelectedChoice;

    public StoryDialoguePacket(String storyId, StoryData story, int entityId) {
        // Use this constructor when no earlier choice should be marked.
        this(storyId, story, entityId, -1);
    }

    public StoryDialoguePacket(String storyId, StoryData story, int entityId, int preSelectedChoice) {
        this.storyId = storyId;
        this.title = story.getTitle();
        // A null subtitle becomes an empty string before encoding; title and opening are taken as
        // given.
        this.subtitle = story.getSubtitle() != null ? story.getSubtitle() : "";
        this.dialogueOpening = story.getDialogueOpening();
        this.choices = story.getChoices();
        this.entityId = entityId;
        this.preSelectedChoice = preSelectedChoice;
    }

    /** 直接由各字段构造（解码时使用） */
    public StoryDialoguePacket(String storyId, String title, String subtitle,
                               String dialogueOpening, List<StoryData.StoryChoice> choices,
                               int entityId, int preSelectedChoice) {
        this.storyId = storyId;
        this.title = title;
        this.subtitle = subtitle;
        this.dialogueOpening = dialogueOpening;
        this.choices = choices;
        this.entityId = entityId;
        this.preSelectedChoice = preSelectedChoice;
    }

    // ========== 网络序列化 ==========

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(storyId);
        buf.m_130070_(title);
        buf.m_130070_(subtitle);
        buf.m_130070_(dialogueOpening);
        // The count goes first so decode knows how many five-string groups follow; the five
        // strings in each group must keep this order to match decode.
        buf.writeInt(choices.size());
        for (var c : choices) {
            buf.m_130070_(c.playerText());
            buf.m_130070_(c.ghostResponse());
            buf.m_130070_(c.relicName());
            buf.m_130070_(c.relicEffect());
            buf.m_130070_(c.relicRegistryId());
        }
        buf.writeInt(entityId);
        buf.writeInt(preSelectedChoice);
    }

    public static StoryDialoguePacket decode(FriendlyByteBuf buf) {
        String storyId = buf.m_130277_();
        String title = buf.m_130277_();
        String subtitle = buf.m_130277_();
        String dialogueOpening = buf.m_130277_();
        int count = buf.readInt();
        // The list is rebuilt from wire data, so the client gets new StoryChoice objects with the
        // same text in the same order.
        List<StoryData.StoryChoice> choices = new ArrayList<>();
        // A count of zero or less yields an empty list.
        for (int i = 0; i < count; i++) {
            String playerText = buf.m_130277_();
            String ghostResponse = buf.m_130277_();
            String relicName = buf.m_130277_();
            String relicEffect = buf.m_130277_();
            String relicRegistryId = buf.m_130277_();
            choices.add(new StoryData.StoryChoice(playerText, ghostResponse, relicName, relicEffect, relicRegistryId));
        }
        int entityId = buf.readInt();
        // entityId and preSelectedChoice come after all choices, matching encode.
        int preSelectedChoice = buf.readInt();
        return new StoryDialoguePacket(storyId, title, subtitle, dialogueOpening, choices, entityId, preSelectedChoice);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            // The decoded values are passed on unchanged, including -1 when nothing was
            // preselected.
            com.bridetro.client.ClientStoryData.setStory(
                    storyId, title, subtitle, dialogueOpening, choices, entityId, preSelectedChoice);
        });
        ctx.setPacketHandled(true);
    }

    // ========== Getters ==========

    public String getStoryId() { return storyId; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getDialogueOpening() { return dialogueOpening; }
    public List<StoryData.StoryChoice> getChoices() { return choices; }
    public int getEntityId() { return entityId; }
    public int getPreSelectedChoice() { return preSelectedChoice; }
}
