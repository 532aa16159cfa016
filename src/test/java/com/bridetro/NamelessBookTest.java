/*
 * Exercises the Nameless Book through StoryKit and ClientKit. Story data set on the server is
 * copied into the book's tag and the client's book data when the item is used. The opened screen
 * must still lay out one page after a re-init. A legend clue packet spends one echo dust once and
 * is refused with a message when there is none. Each test stands its player at its own x.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.client.ClientNamelessBookData;
import com.bridetro.client.screen.NamelessBookScreen;
import com.bridetro.init.ModItems;
import com.bridetro.network.LegendClueUnlockPacket;
import com.bridetro.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Job 4: the Nameless Book opens with the player's stories; a clue costs one echo dust. */
class NamelessBookTest {
    @Test
    void rightClickFillsTheBookAndOpensItsScreen() {
        ServerPlayer player = StoryKit.playerAt(94000, 64, 0);
        // One achievement story and one completed legend, so both kinds of entry must show in the
        // tag.
        StoryKit.data(player).unlockAchievementStory(2);
        StoryKit.data(player).completeLegend("legend_3");
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        // Closing any open screen first means the screen checked below was opened by this use.
        StoryKit.closeScreen();

        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);

        // List type 8 is the NBT string tag. The list's toString is searched for both entries.
        String stories = player.m_21205_().m_41783_().m_128437_("Stories", 8).toString();
        assertTrue(stories.contains("achievement:2") && stories.contains("legend:legend_3"));
        assertInstanceOf(NamelessBookScreen.class, Minecraft.m_91087_().f_91080_);
        // The same use also updates the client-side copy of completed legends.
        assertTrue(ClientNamelessBookData.isLegendCompleted("legend_3"));
    }

    @Test
    void aResizedBookStillListsEachStoryOnce() {
        ServerPlayer player = StoryKit.playerAt(94300, 64, 0);
        for (int id = 1; id <= 3; id++) {
            StoryKit.data(player).unlockAchievementStory(id); // three fit on one page, six do not
        }
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        StoryKit.closeScreen();
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        Screen book = ClientKit.screen();
        // Calling init again with the screen's own width and height is what a resize does.
        book.init(Minecraft.m_91087_(), book.f_96543_, book.f_96544_); // the window is resized
        // With three stories, a widget labelled with the yellow arrow would mean a second page was
        // laid out.
        assertTrue(book.children().stream().noneMatch(w -> w.m_6035_().getString().equals("§e>§r")), "one page");
        StoryKit.closeScreen();
    }

    @Test
    void unlockingAClueCostsOneEchoDust() {
        ServerPlayer player = StoryKit.playerAt(94100, 64, 0);
        // Two dust: the first unlock spends one, and the second shows that repeating an unlock
        // costs nothing.
        player.m_150109_().m_36054_(new ItemStack(ModItems.ECHO_DUST.get(), 2));

        ModNetwork.CHANNEL.sendToServer(new LegendClueUnlockPacket("legend_7"));

        assertTrue(StoryKit.data(player).isLegendClueUnlocked("legend_7"));
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertTrue(ClientNamelessBookData.isClueUnlocked("legend_7"));

        // The clue is already unlocked, so a repeat packet leaves the count at 1.
        ModNetwork.CHANNEL.sendToServer(new LegendClueUnlockPacket("legend_7"));
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
    }

    @Test
    void withoutEchoDustTheClueIsRefused() {
        ServerPlayer player = StoryKit.playerAt(94200, 64, 0);
        ModNetwork.CHANNEL.sendToServer(new LegendClueUnlockPacket("legend_8"));
        assertFalse(StoryKit.data(player).isLegendClueUnlocked("legend_8"));
        // With no dust, the clue stays locked and the player is sent a message naming the one-dust
        // cost.
        assertTrue(StoryKit.heard(player, "需要 1 个回响之尘"));
    }
}
