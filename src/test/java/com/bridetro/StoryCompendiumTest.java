package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.client.ClientCompendiumData;
import com.bridetro.client.screen.StoryCompendiumScreen;
import com.bridetro.init.ModItems;

import net.minecraft.client.Minecraft;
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

        StoryKit.tick(1);
        assertInstanceOf(StoryCompendiumScreen.class, mc.f_91080_);
        StoryKit.closeScreen();
    }
}
