/*
 * Checks the legend spirit on both server and client. A spirit from the spawn egg takes a random
 * story and opens the dialogue screen on the next client tick. A choice sent as a
 * StoryChoicePacket gives that echo and marks the legend completed, and closing the screen lets
 * the spirit fade. While telling its story the spirit ignores other players, though a saved and
 * reloaded copy is free again. A legend's echo used at its place calls the spirit back and is
 * refused elsewhere. Each test puts its players at its own x near 98000.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.bridetro.client.ClientStoryData;
import com.bridetro.client.screen.StoryDialogueScreen;
import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.init.ModEntities;
import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.StoryChoicePacket;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** Job 8: the legend spirit tells its story and gives the chosen echo. */
class LegendSpiritTest {
    /**
     * 256 is the GLFW key code for Escape, passed to the open screen's key handler to close the
     * dialogue.
     */
    private static final int ESCAPE = 256;

    private static List<LegendSpiritEntity> spirits(ServerPlayer player) {
        // A box reaching 8 blocks around the player, enough to find a spirit spawned two blocks
        // away.
        return player.m_9236_().m_45976_(LegendSpiritEntity.class, player.m_20191_().m_82400_(8));
    }

    /** A spirit with no story, spawned by the player's spawn egg on the ground beside them. */
    private static LegendSpiritEntity eggSpirit(ServerPlayer player) {
        // The ground block is one below and two along z from the player, and the egg is used on
        // its top face, so the spirit appears beside the player.
        BlockPos ground = player.m_20183_().m_7918_(0, -1, 2);
        player.m_9236_().setBlockAndUpdate(ground, Blocks.f_50069_.m_49966_());
        StoryKit.hold(player, ModItems.SPAWN_EGG_LEGEND_SPIRIT.get());
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        return spirits(player).get(0);
    }

    /** Right-clicks the spirit with an empty hand; the client's tick then opens the dialogue. */
    private static void talkTo(ServerPlayer player, LegendSpiritEntity spirit) {
        // Closing any open screen first means a later check for the dialogue screen passes only if
        // this talk opened it.
        StoryKit.closeScreen();
        // The hand is emptied so the right-click goes to the spirit instead of using a held item.
        StoryKit.hold(player, Items.f_41852_);
        PlayerActions.interact(player, spirit, InteractionHand.MAIN_HAND);
        // One tick lets the client side handle the server's reply and open the screen.
        StoryKit.tick(1);
    }

    @Test
    void fiftyLegendsInIdOrderWhoseEchoesResolve() {
        TestGame.server();
        List<String> ids = new ArrayList<>(StoryManager.getAllStories().keySet());
        // Ids must run legend_0 to legend_49 in numeric order; in plain string order legend_10
        // would come right after legend_1.
        assertEquals(IntStream.range(0, 50).mapToObj(i -> "legend_" + i).toList(), ids);
        for (StoryData story : StoryManager.getAllStories().values()) {
            assertEquals(3, story.getChoices().size(), story.getId());
            for (StoryData.StoryChoice choice : story.getChoices()) {
                assertNotNull(ModRelics.getRelic(choice.relicRegistryId()), choice.relicRegistryId());
                // Each choice's relic must be registered, and its story id must map back to the
                // story that offers it.
                assertEquals(story.getId(), ModRelics.getStoryIdForEcho(choice.relicRegistryId()));
            }
        }
    }

    @Test
    void theSpawnEggSpiritTakesARandomStoryAndOpensTheDialogue() {
        ServerPlayer player = StoryKit.playerAt(98000.5, 64, 0.5);
        LegendSpiritEntity spirit = eggSpirit(player);
        assertEquals(0, StoryKit.count(player, ModItems.SPAWN_EGG_LEGEND_SPIRIT.get()));
        // A spirit from the egg starts with an empty story id; talking to it assigns one.
        assertEquals("", spirit.getStoryId());

        talkTo(player, spirit);
        StoryData story = StoryManager.getStory(spirit.getStoryId());
        assertNotNull(story);
        assertEquals(story.getTitle(), ClientStoryData.getTitle());
        assertEquals(story.getDialogueOpening(), ClientStoryData.getDialogueOpening());
        assertEquals(3, ClientStoryData.getChoices().size());
        assertInstanceOf(StoryDialogueScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void aChoiceGivesThatEchoAndClosingLetsTheSpiritFade() {
        ServerPlayer player = StoryKit.playerAt(98100.5, 64, 0.5);
        LegendSpiritEntity spirit = eggSpirit(player);
        talkTo(player, spirit);
        StoryData story = StoryManager.getStory(spirit.getStoryId());
        // Choice index 1 is the middle of the three, and the same index goes into the packet
        // below.
        Item echo = ModRelics.getRelic(story.getChoices().get(1).relicRegistryId()).get();

        // The packet carries the entity id the client received with the dialogue.
        ModNetwork.CHANNEL.sendToServer(new StoryChoicePacket(ClientStoryData.getEntityId(), 1));
        assertEquals(1, StoryKit.count(player, echo));
        assertTrue(StoryKit.data(player).isLegendCompleted(story.getId()));

        Minecraft.m_91087_().f_91080_.m_7933_(ESCAPE, 0, 0);
        // Alive after 59 ticks and removed after 61, so the fade ends on the 60th or 61st tick
        // after closing.
        StoryKit.tick(59);
        assertTrue(spirit.m_6084_());
        StoryKit.tick(2);
        assertTrue(spirit.m_213877_());
    }

    @Test
    void anotherPlayerIsIgnoredWhileTheStoryIsTold() {
        ServerPlayer teller = StoryKit.playerAt(98200.5, 64, 0.5);
        LegendSpiritEntity spirit = eggSpirit(teller);
        talkTo(teller, spirit);
        ServerPlayer other = StoryKit.playerAt(98201.5, 64, 0.5);
        // PASS means the interaction is not handled, so the other player gets no dialogue.
        assertEquals(InteractionResult.PASS, PlayerActions.interact(other, spirit, InteractionHand.MAIN_HAND));

        // Saved while the story is told and loaded again, the spirit has no listener and is free.
        CompoundTag saved = spirit.m_20240_(new CompoundTag());
        // The original is discarded so only the reloaded copy is in the world.
        spirit.m_146870_();
        LegendSpiritEntity reloaded = ModEntities.LEGEND_SPIRIT.get().m_20615_(teller.m_9236_());
        reloaded.m_20258_(saved);
        teller.m_9236_().m_7967_(reloaded);
        assertEquals(InteractionResult.SUCCESS, PlayerActions.interact(other, reloaded, InteractionHand.MAIN_HAND));
    }

    /** A nether portal (legend_14's place) with the player's clue lit and its echo in hand. */
    private static ServerPlayer withLegend14Echo(int x, boolean portal) {
        ServerPlayer player = StoryKit.playerAt(x + 0.5, 64, 0.5);
        Level level = player.m_9236_();
        level.setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.f_50069_.m_49966_());
        if (portal) {
            // These two blocks at z 2 make up the portal the Javadoc names; with portal set to
            // false they are absent and the same use is refused.
            level.setBlockAndUpdate(new BlockPos(x, 64, 2), Blocks.f_50080_.m_49966_());
            level.setBlockAndUpdate(new BlockPos(x, 65, 2), Blocks.f_50142_.m_49966_());
        }
        StoryKit.data(player).unlockLegendClue("legend_14");
        StoryKit.hold(player, ModRelics.getRelic("palm_leaf_sutra").get());
        // In both cases the echo is used on the top of the stone block placed underfoot.
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, new BlockPos(x, 63, 0), Direction.UP);
        return player;
    }

    @Test
    void aLegendEchoUsedAtItsPlaceCallsTheSpiritAgain() {
        ServerPlayer player = withLegend14Echo(98300, true);
        assertEquals(1, spirits(player).size());
        assertEquals("legend_14", spirits(player).get(0).getStoryId());
        // Calling the spirit spends the echo, leaving the hand empty.
        assertTrue(player.m_21205_().m_41619_());
        assertTrue(StoryKit.heard(player, "传说之魂已重新召唤"));
    }

    @Test
    void aLegendEchoUsedElsewhereIsRefused() {
        ServerPlayer player = withLegend14Echo(98400, false);
        assertTrue(spirits(player).isEmpty());
        // When refused, the echo stays in hand with its count of 1.
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(StoryKit.heard(player, "这里不是该传说对应的地点"));
    }
}
