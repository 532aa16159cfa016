/*
 * Checks that story progress on a player survives a save and load and a respawn.
 * playerWithFirstStory earns achievement story 1 the way play does, by breaking a log placed next
 * to the player. The tests then either write the player to a tag and read it into a second player,
 * or respawn it. They look up the data through the PLAYER_STORY_DATA capability each time.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** Job 2: the player's story data stays with the player. */
class StoryDataTest {
    /** Unlocks achievement #1 the way a player does: a log broken bare-handed. */
    private static ServerPlayer playerWithFirstStory(int x) {
        ServerPlayer player = StoryKit.playerAt(x, 64, 0);
        BlockPos log = new BlockPos(x, 64, 1);
        player.m_9236_().setBlockAndUpdate(log, Blocks.f_49999_.m_49966_());
        PlayerActions.breakBlock(player, log);
        // Asserting here makes a broken unlock path fail in the helper rather than as a misleading
        // save or respawn failure.
        assertTrue(StoryKit.data(player).isAchievementStoryUnlocked(1));
        return player;
    }

    @Test
    void storyDataIsSavedAndLoadedWithThePlayer() {
        ServerPlayer player = playerWithFirstStory(92000);
        PlayerStoryData data = StoryKit.data(player);
        // Adding a clue and an active resonance makes the round trip cover the clue set, the
        // resonance legend and its start position as well as the achievement.
        data.unlockLegendClue("legend_5");
        data.startResonance("legend_5", 77L, new BlockPos(92000, 64, 0));
        // The tag filled by m_20240_ is the only thing that carries data to the second player.
        CompoundTag saved = player.m_20240_(new CompoundTag());

        // A separate login at another x, so anything it reports must have come from the tag.
        ServerPlayer loaded = StoryKit.playerAt(92010, 64, 0);
        loaded.m_20258_(saved);
        PlayerStoryData back = StoryKit.data(loaded);
        assertTrue(back.isAchievementStoryUnlocked(1));
        assertTrue(back.isLegendClueUnlocked("legend_5"));
        assertEquals("legend_5", back.getActiveResonanceLegend());
        assertEquals(new BlockPos(92000, 64, 0), back.getResonanceStartPos());
    }

    @Test
    void storyDataIsCopiedToTheRespawnedPlayer() {
        ServerPlayer old = playerWithFirstStory(92100);
        // Only the true case of the second argument is exercised here.
        ServerPlayer respawned = PlayerActions.respawn(old, true);
        assertTrue(respawned != old);
        assertTrue(StoryKit.data(respawned).isAchievementStoryUnlocked(1));
        // the old player's capabilities are released again after the copy
        assertTrue(!old.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).isPresent());
    }
}
