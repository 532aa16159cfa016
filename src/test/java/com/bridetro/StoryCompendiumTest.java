/*
 * Opens the Story Compendium by using the item on a server player and checks the page text the
 * client receives. It then renders the client screen to check paging and buttons. Rendering goes
 * into TextCapture, which keeps each string drawn instead of drawing it, so a test can read a
 * page's lines in order. Each test closes any open screen first, so a screen found after the tick
 * is the one just opened.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.bridetro.client.ClientCompendiumData;
import com.bridetro.client.screen.StoryCompendiumScreen;
import com.bridetro.init.ModItems;
import com.bridetro.story.AchievementStoryManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/** Job 6: the Story Compendium opens on the client with the text the server built. */
class StoryCompendiumTest {
    @Test
    void rightClickOpensTheCompendiumWithEveryStory() {
        ServerPlayer player = StoryKit.playerAt(96000, 64, 0);
        StoryKit.data(player).unlockAchievementStory(1);
        StoryKit.hold(player, ModItems.STORY_COMPENDIUM.get());
        Minecraft mc = Minecraft.m_91087_();
        StoryKit.closeScreen();

        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(1, ClientCompendiumData.getPages().size());
        String text = ClientCompendiumData.getPages().get(0);
        // 50 achievement entries and 50 legend entries, each starting with its mark
        assertEquals(100, text.split("\n(§2✓|§8✗) ", -1).length - 1);
        assertTrue(text.contains("§2✓ §8初识林木"));
        assertTrue(text.contains("§8✗ §8精卫填海"));

        // The screen opens a tick after the data arrives.
        StoryKit.tick(1);
        assertInstanceOf(StoryCompendiumScreen.class, mc.f_91080_);
        StoryKit.closeScreen();
    }

    /** A frame's drawing that keeps the text lines drawn, in order. */
    private static final class TextCapture extends GuiGraphics {
        final List<String> lines = new ArrayList<>();

        TextCapture() {
            super(Minecraft.m_91087_().m_91269_().m_110104_());
        }

        @Override
        public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
            // Callers read lines.get(0) as a page's first line and the last line as the page
            // indicator.
            lines.add(text);
        }
    }

    @Test
    void everyPageBeginsAtAnEntryNotInsideOne() {
        ServerPlayer player = StoryKit.playerAt(96100, 64, 0);
        for (int id = 1; id <= 36; id++) {
            StoryKit.data(player).unlockAchievementStory(id);
            // 36 unlocked stories, each with its relic carried, give the text many entries across
            // the pages.
            player.m_150109_().m_36054_(AchievementStoryManager.createRelicItemStack(id)); // its echo line ends in ✓
        }
        StoryKit.hold(player, ModItems.STORY_COMPENDIUM.get());
        StoryKit.closeScreen();
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        StoryKit.tick(1);
        TextCapture frame = new TextCapture();
        ClientKit.screen().m_88315_(frame, 0, 0, 0.0F);
        String indicator = frame.lines.get(frame.lines.size() - 1);
        // The total follows the slash and one more character: from "1 / 4", the substring from
        // indexOf('/') + 2 is "4".
        int pages = Integer.parseInt(indicator.substring(indicator.indexOf('/') + 2));
        for (int page = 1; page < pages; page++) {
            ClientKit.press("▶");
            frame = new TextCapture();
            ClientKit.screen().m_88315_(frame, 0, 0, 0.0F);
            // A first line that opens with three spaces would come from the middle of an entry.
            assertFalse(frame.lines.get(0).startsWith("   "), "page " + (page + 1) + " begins with " + frame.lines.get(0));
        }
        StoryKit.closeScreen();
    }

    @Test
    void blankPagesDrawTheirButtonsOnlyOnce() {
        StoryKit.playerAt(96200, 64, 0);
        StoryKit.closeScreen();
        // A single newline makes one page with nothing on it.
        ClientCompendiumData.setPages(List.of("\n"));
        StoryKit.tick(1);
        assertInstanceOf(StoryCompendiumScreen.class, ClientKit.screen());
        ClientKit.frame(0, 0);
        ClientKit.frame(0, 0);
        // Two frames must still leave three children; a frame that added its buttons again would
        // raise this count.
        assertEquals(3, ClientKit.screen().children().size());
        StoryKit.closeScreen();
        // The pages are cleared so that later tests do not see this one.
        ClientCompendiumData.clear();
    }
}
