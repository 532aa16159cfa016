/*
 * Checks the echo dust item through StoryKit. Using it takes one dust and launches a paper plane
 * entity; once the plane is gone, the player's story data holds one more unlocked legend clue and
 * a message names it. A cooldown holds back a second throw, and when every clue is already
 * unlocked the plane brings nothing. Each test puts its player at its own x, far from the others.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.bridetro.entity.PaperPlaneEntity;
import com.bridetro.init.ModItems;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.StoryManager;

import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Job 5: echo dust throws a paper plane that unlocks one random locked legend clue. */
class EchoDustTest {
    private static ServerPlayer playerWithDust(int x, int dust) {
        ServerPlayer player = StoryKit.playerAt(x, 64, 0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_DUST.get(), dust));
        return player;
    }

    private static List<PaperPlaneEntity> planesNear(ServerPlayer player) {
        // Searches a box reaching 64 blocks around the player, so a plane that has flown more than
        // 10 blocks off is still found until it is removed.
        return player.m_9236_().m_45976_(PaperPlaneEntity.class, player.m_20191_().m_82400_(64));
    }

    @Test
    void thePaperPlaneUnlocksOneLockedClueAndNamesIt() {
        ServerPlayer player = playerWithDust(95000, 1);
        PlayerStoryData data = StoryKit.data(player);
        // With legend_0 unlocked first, the newly chosen clue must be a different id, which the
        // filter below picks out.
        data.unlockLegendClue("legend_0");

        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(0, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertEquals(1, planesNear(player).size());
        PaperPlaneEntity plane = planesNear(player).get(0);
        StoryKit.tick(20);
        assertTrue(plane.m_20270_(player) > 10, "the plane flies off");

        // 20 + 121 = 141 ticks in all, the same wait the last test uses before it checks the
        // result.
        StoryKit.tick(121);
        assertTrue(planesNear(player).isEmpty());
        assertEquals(2, data.getClueUnlockedLegends().size());
        String chosen = data.getClueUnlockedLegends().stream().filter(id -> !id.equals("legend_0")).findFirst().get();
        assertTrue(StoryKit.heard(player, "新传说已解锁：§f" + StoryManager.getStory(chosen).getTitle()));
    }

    @Test
    void aSecondThrowWaitsForTheCooldown() {
        ServerPlayer player = playerWithDust(95100, 3);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        // The second use straight after the first takes no dust, so 3 - 1 = 2 remain.
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(2, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        StoryKit.tick(40);
        // After 40 ticks the cooldown has run out, so this use takes one more dust and leaves 1.
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
    }

    @Test
    void withEveryClueUnlockedThePlaneBringsNothing() {
        ServerPlayer player = playerWithDust(95200, 1);
        StoryManager.getAllStories().keySet().forEach(StoryKit.data(player)::unlockLegendClue);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        StoryKit.tick(141);
        // With all 50 legends unlocked beforehand, the count stays at 50 and a message says every
        // legend is unlocked.
        assertEquals(50, StoryKit.data(player).getClueUnlockedLegends().size());
        assertTrue(StoryKit.heard(player, "所有传说都已解锁"));
    }
}
