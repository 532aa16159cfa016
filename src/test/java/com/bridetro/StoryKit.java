/*
 * Gathers the player, inventory, chat and client helpers that the story tests share. Players come
 * from TestGame.login, so each playerAt call logs in a new one and starts the game on first use.
 * Game time moves only through Main.tick, which both tick and closeScreen call.
 */
package com.bridetro;

import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;

import com.bridetro.client.ClientStoryData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Small helpers shared by the story job tests (jobs 2-8). */
final class StoryKit {
    private StoryKit() {
    }

    /** A fresh player standing at (x, y, z). */
    static ServerPlayer playerAt(double x, double y, double z) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x, y, z);
        return player;
    }

    static PlayerStoryData data(ServerPlayer player) {
        // orElseThrow fails the test at once if the capability is absent, instead of handing back
        // null.
        return player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).resolve().orElseThrow();
    }

    static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Every slot is walked and matching stack counts are added, so one item split across
        // several slots is summed.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) {
                n += stack.m_41613_();
            }
        }
        return n;
    }

    static boolean heard(ServerPlayer player, String text) {
        // A substring match on each received message's text, so part of a line is enough.
        return player.receivedMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    static void hold(ServerPlayer player, Item item) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** Closes whatever screen the client shows, as Escape does, and lets the client forget an old dialogue. */
    static void closeScreen() {
        Minecraft mc = Minecraft.m_91087_();
        // With no screen shown, only the story clearing and the tick run.
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_7379_();
        }
        ClientStoryData.clearStory();
        Main.tick();
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            Main.tick();
        }
    }
}
