/*
 * Opens each story screen the way play does: talking to a spirit, or using the compendium or the
 * nameless book. Each test then drives the screen with ClientKit clicks, label presses, key codes
 * and frames. Both sides are checked: the client screen and widgets, and the server results in
 * inventory, spirit flags and story data. Each test uses its own x for its player. A frame is
 * drawn after a screen opens or changes and before any widget is read or clicked.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.client.screen.NamelessBookScreen;
import com.bridetro.client.screen.StoryCompendiumScreen;
import com.bridetro.client.screen.StoryDialogueScreen;
import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.init.ModEntities;
import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;

import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The story screens (dialogue, compendium, nameless book) open from their triggers and reach the server. */
class StoryScreensTest {
    /**
     * Places a spirit one block further along x with story legend_0, adds it to the level and has
     * the player interact with it. After one tick the dialogue screen must be showing, and one
     * frame is drawn before the caller starts clicking.
     */
    private static LegendSpiritEntity spiritTalkingTo(ServerPlayer player) {
        LegendSpiritEntity spirit = ModEntities.LEGEND_SPIRIT.get().m_20615_(player.m_9236_());
        spirit.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        spirit.setStoryId("legend_0");
        player.m_9236_().m_7967_(spirit);
        PlayerActions.interact(player, spirit, InteractionHand.MAIN_HAND);
        ClientKit.tick(1);
        assertInstanceOf(StoryDialogueScreen.class, ClientKit.screen());
        ClientKit.frame(0, 0);
        return spirit;
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums across all slots, so a stack split in two still counts in full.
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            n += stack.m_150930_(item) ? stack.m_41613_() : 0;
        }
        return n;
    }

    private static PlayerStoryData data(ServerPlayer player) {
        return player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).resolve().orElseThrow();
    }

    @Test
    void aChoiceInTheSpiritsDialogueGivesItsEcho() {
        ServerPlayer player = ClientKit.playerAt(4000, 64, 0);
        LegendSpiritEntity spirit = spiritTalkingTo(player);
        ClientKit.click(5, 5); // the first click finishes the opening line
        ClientKit.click(5, 5); // the next one shows the choices
        // The choice is picked by its label, which the dialogue offers only after the two clicks
        // above.
        ClientKit.press("海那么大");
        // The reward is already in the inventory with no tick after the choice, and exactly one
        // jingwei_branch is given.
        assertEquals(1, count(player, ModRelics.getRelic("jingwei_branch").get()));
        assertTrue(spirit.hasBeenRewarded());

        ClientKit.click(5, 5); // finishes the spirit's answer, then the dialogue can close
        ClientKit.press("gui.bridetro.close");
        assertNull(ClientKit.screen());
    }

    @Test
    void closingWithoutAChoiceEndsTheTellingAndGivesNothing() {
        ServerPlayer player = ClientKit.playerAt(4100, 64, 0);
        LegendSpiritEntity spirit = spiritTalkingTo(player);
        assertTrue(spirit.isTellingStory());
        // Closing mid-line ends the telling on the spirit at once: no tick runs between the close
        // and the checks below.
        ClientKit.press("gui.bridetro.close"); // on the opening page, while the line is still typed
        assertNull(ClientKit.screen());
        assertFalse(spirit.isTellingStory());
        assertFalse(spirit.isChoiceMade());
        assertEquals(0, count(player, ModRelics.getRelic("jingwei_branch").get()));
    }

    @Test
    void theCompendiumOpensAndItsButtonsAndArrowKeysTurnPages() {
        ServerPlayer player = ClientKit.playerAt(4200, 64, 0);
        ClientKit.hold(player, new ItemStack(ModItems.STORY_COMPENDIUM.get()));
        // The compendium opens from using the held item, and it is checked after one tick.
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        ClientKit.tick(1);
        assertInstanceOf(StoryCompendiumScreen.class, ClientKit.screen());

        // A frame is drawn after each page change, so the f_93624_ flag of the ◀ widget is read as
        // of the newest frame.
        ClientKit.frame(0, 0);
        assertFalse(ClientKit.widget("◀").f_93624_); // first page: nothing before it
        ClientKit.press("▶");
        ClientKit.frame(0, 0);
        assertTrue(ClientKit.widget("◀").f_93624_);
        // Arrow keys move the same way as the buttons: one page back then one forward brings the
        // flag to false and then to true again.
        ClientKit.key(263); // left arrow
        ClientKit.frame(0, 0);
        assertFalse(ClientKit.widget("◀").f_93624_);
        ClientKit.key(262); // right arrow
        ClientKit.frame(0, 0);
        assertTrue(ClientKit.widget("◀").f_93624_);
        ClientKit.press("gui.bridetro.close");
        assertNull(ClientKit.screen());
    }

    /** Opens the book and turns to the legend tab; its first entry (legend_0) has its unlock button at (360, 93). */
    private static void openLegendTab(ServerPlayer player, int echoDust) {
        ClientKit.hold(player, new ItemStack(ModItems.NAMELESS_BOOK.get()));
        // Dust is given only for a positive count, so 0 leaves no echo dust in the inventory at
        // all.
        if (echoDust > 0) {
            ClientKit.give(player, new ItemStack(ModItems.ECHO_DUST.get(), echoDust));
        }
        // Here no tick runs between the use and the screen check, unlike the compendium test.
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertInstanceOf(NamelessBookScreen.class, ClientKit.screen());
        // The legend tab is picked by its button label, and the frame after it draws the tab
        // before the caller clicks.
        ClientKit.press("传说线索");
        ClientKit.frame(0, 0);
    }

    @Test
    void unlockingAClueInTheBookCostsOneEchoDust() {
        ServerPlayer player = ClientKit.playerAt(4300, 64, 0);
        openLegendTab(player, 2);
        // With 2 dust, one click on the button for legend_0 unlocks the clue and leaves 1 dust.
        ClientKit.click(360, 93);
        assertTrue(data(player).isLegendClueUnlocked("legend_0"));
        assertEquals(1, count(player, ModItems.ECHO_DUST.get()));
    }

    @Test
    void withoutEchoDustTheUnlockButtonDoesNothing() {
        ServerPlayer player = ClientKit.playerAt(4400, 64, 0);
        openLegendTab(player, 0);
        // Without dust the click changes nothing, and the book stays open rather than closing.
        ClientKit.click(360, 93);
        assertFalse(data(player).isLegendClueUnlocked("legend_0"));
        assertInstanceOf(NamelessBookScreen.class, ClientKit.screen());
    }
}
