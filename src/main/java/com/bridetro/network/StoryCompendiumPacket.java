/*
 * Sends a list of compendium page strings from server to client, where handle stores them in
 * ClientCompendiumData on the main thread. encode and decode pass the same per-page length cap, so
 * the writer and the reader apply one limit.
 */
package com.bridetro.network;

import com.bridetro.client.ClientCompendiumData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 故事纪要页面同步包（服务端 → 客户端）。
 * 整本纪要只有一页，长度可达数万字符，所以读写时放宽长度上限。
 */
public class StoryCompendiumPacket {

    /**
     * Integer.MAX_VALUE / 4 is 536870911, the cap used in both directions for each page.
     */
    private static final int MAX_PAGE_LENGTH = Integer.MAX_VALUE / 4;

    private final List<String> pages;

    public StoryCompendiumPacket(List<String> pages) {
        this.pages = pages;
    }

    public static void encode(StoryCompendiumPacket msg, FriendlyByteBuf buf) {
        buf.m_236828_(msg.pages, (b, s) -> b.m_130072_(s, MAX_PAGE_LENGTH));
    }

    public static StoryCompendiumPacket decode(FriendlyByteBuf buf) {
        List<String> pages = buf.m_236838_(ArrayList::new, b -> b.m_130136_(MAX_PAGE_LENGTH));
        return new StoryCompendiumPacket(pages);
    }

    public static void handle(StoryCompendiumPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // ClientCompendiumData 只是普通的数据类，服务端加载它也无妨
        ctx.get().enqueueWork(() -> ClientCompendiumData.setPages(msg.pages));
        ctx.get().setPacketHandled(true);
    }
}
