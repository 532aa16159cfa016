/*
 * Drives a test server through first-time deeds and checks which numbered achievement story each
 * one unlocks in PlayerStoryData, and what it pays out. Helpers place and break a log, spawn an
 * entity two blocks along z from the player, and kill a mob with one hit. Each test then asserts
 * the unlocked ids, reward counts through StoryKit.count and message text through StoryKit.heard.
 * Each test stands at its own x coordinate, so its blocks and entities stay apart from those of
 * the others.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;
import com.bridetro.story.PlayerStoryData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** Job 3: first-time deeds unlock their achievement story once, with its rewards. */
class AchievementStoryTest {
    /**
     * Unwraps the relic registered under the id, so tests can count it in the inventory.
     */
    private static Item echo(String id) {
        return ModRelics.getRelic(id).get();
    }

    private static void breakLog(ServerPlayer player, int x, int z) {
        BlockPos log = new BlockPos(x, 64, z);
        // The block is set first so breakBlock has a log to break; the player's held item then
        // decides whether the deed counts.
        player.m_9236_().setBlockAndUpdate(log, Blocks.f_49999_.m_49966_());
        PlayerActions.breakBlock(player, log);
    }

    private static <T extends Entity> T spawnBeside(ServerPlayer player, EntityType<T> type) {
        T entity = type.m_20615_(player.m_9236_());
        // Same x and y as the player, two blocks further along z, where the tests attack or
        // interact with it.
        entity.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 2);
        player.m_9236_().m_7967_(entity);
        return entity;
    }

    /** Summons a mob by its id, as /summon does, and slays it with one blow. */
    private static void slay(ServerPlayer player, String id) {
        LivingEntity mob = (LivingEntity) spawnBeside(player, ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", id)));
        // Dropping health to 1 lets the single attack kill the mob, so the kill deed fires.
        mob.m_21153_(1.0F);
        PlayerActions.attack(player, mob);
    }

    @Test
    void aLogBrokenBareHandedUnlocksStoryOneOnce() {
        ServerPlayer player = StoryKit.playerAt(93000, 64, 0);
        breakLog(player, 93000, 1);
        // The first log unlocks story 1 and pays one relic, one nameless book and one echo dust;
        // its title is sent to the player.
        assertTrue(StoryKit.data(player).isAchievementStoryUnlocked(1));
        assertEquals(1, StoryKit.count(player, echo("mortal_wood_chips")));
        assertEquals(1, StoryKit.count(player, ModItems.NAMELESS_BOOK.get()));
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertTrue(StoryKit.heard(player, "初识林木"));

        // The message count taken before the second break proves that the repeat deed sends
        // nothing, while each reward stays at one.
        int heard = player.receivedMessages.size();
        breakLog(player, 93000, 2);
        assertEquals(1, StoryKit.count(player, echo("mortal_wood_chips")));
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertEquals(heard, player.receivedMessages.size());
    }

    @Test
    void aLogBrokenWithAnItemInHandDoesNotCount() {
        ServerPlayer player = StoryKit.playerAt(93100, 64, 0);
        // With an item in the main hand the break does not count: story 1 stays locked and no dust
        // is given.
        StoryKit.hold(player, Items.f_42422_);
        breakLog(player, 93100, 1);
        assertFalse(StoryKit.data(player).isAchievementStoryUnlocked(1));
        assertEquals(0, StoryKit.count(player, ModItems.ECHO_DUST.get()));
    }

    @Test
    void craftingAWoodenPickaxeUnlocksStoryTwoWithoutASecondBook() {
        ServerPlayer player = StoryKit.playerAt(93200, 64, 0);
        // The log comes first, so story 1 has already given the one book. The craft then adds
        // story 2's relic and a second dust while the book count stays 1, so the book comes only
        // once.
        breakLog(player, 93200, 1);
        PlayerActions.craft(player, new ItemStack(Items.f_42422_));
        assertTrue(StoryKit.data(player).isAchievementStoryUnlocked(2));
        assertEquals(1, StoryKit.count(player, echo("mortal_pickaxe_handle")));
        assertEquals(2, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertEquals(1, StoryKit.count(player, ModItems.NAMELESS_BOOK.get()));
    }

    @Test
    void killingTheEnderDragonUnlocksStoryFortySix() {
        ServerPlayer player = StoryKit.playerAt(93300, 64, 0);
        // The dragon is built and placed by hand at x 93300, z 2 instead of through spawnBeside.
        // Its health is dropped to 1 so one attack kills it.
        EnderDragon dragon = EntityType.f_20565_.m_20615_(player.m_9236_());
        dragon.m_6034_(93300, 64, 2);
        player.m_9236_().m_7967_(dragon);
        dragon.m_21153_(1.0F);
        PlayerActions.attack(player, dragon);
        assertTrue(StoryKit.data(player).isAchievementStoryUnlocked(46));
        assertEquals(1, StoryKit.count(player, echo("mortal_dragon_scale")));
        assertTrue(StoryKit.heard(player, "龙陨破晓"));
    }

    @Test
    void theFiftiethStoryBringsACausalityBranch() {
        ServerPlayer player = StoryKit.playerAt(93400, 64, 0);
        PlayerStoryData data = StoryKit.data(player);
        // Unlocking 2 through 50 directly marks 49 stories without giving a branch, as the zero
        // count shows. The log then unlocks story 1, the fiftieth, which brings the branch.
        for (int id = 2; id <= 50; id++) {
            data.unlockAchievementStory(id);
        }
        assertEquals(0, StoryKit.count(player, ModItems.CAUSALITY_BRANCH.get()));
        breakLog(player, 93400, 1);
        assertEquals(1, StoryKit.count(player, ModItems.CAUSALITY_BRANCH.get()));
        assertTrue(StoryKit.heard(player, "因果枝"));
    }

    @Test
    void smeltingFishingAndEnteringTheNetherAreFirstDeedsToo() {
        ServerPlayer player = StoryKit.playerAt(93500, 64, 0);
        // Three first deeds of different kinds unlock stories 3, 5 and 27 and give one dust each,
        // 3 in all.
        PlayerActions.takeSmelted(player, new ItemStack(Items.f_42416_));
        PlayerActions.fish(player, List.of(new ItemStack(Items.f_42526_)));
        PlayerActions.changeDimension(player, Level.f_46429_);
        PlayerStoryData data = StoryKit.data(player);
        assertTrue(data.isAchievementStoryUnlocked(3));
        assertTrue(data.isAchievementStoryUnlocked(5));
        assertTrue(data.isAchievementStoryUnlocked(27));
        assertEquals(3, StoryKit.count(player, ModItems.ECHO_DUST.get()));
    }

    @Test
    void slayingAGhastAndABlazeUnlocksTheirOwnStories() {
        ServerPlayer player = StoryKit.playerAt(93600, 64, 0);
        slay(player, "ghast");
        slay(player, "blaze");
        PlayerStoryData data = StoryKit.data(player);
        assertTrue(data.isAchievementStoryUnlocked(39));
        assertTrue(data.isAchievementStoryUnlocked(40));
        // Two kinds of kill unlock exactly their own two stories; story 44 stays locked, checking
        // that kills do not unlock unrelated stories.
        assertFalse(data.isAchievementStoryUnlocked(44), "no ravager was slain");
        assertTrue(StoryKit.heard(player, "幽泣之泪"));
    }

    @Test
    void villagersATamedWolfAndAHorseRiddenAreFirstDeeds() {
        ServerPlayer player = StoryKit.playerAt(93700, 64, 0);
        // Four interactions with four fresh entities each unlock their own story: 6, 45, 9 and 10.
        PlayerActions.interact(player, spawnBeside(player, EntityType.HORSE), InteractionHand.MAIN_HAND); // bare hand
        PlayerActions.interact(player, spawnBeside(player, EntityType.VILLAGER), InteractionHand.MAIN_HAND);
        PlayerActions.interact(player, spawnBeside(player, EntityType.WANDERING_TRADER), InteractionHand.MAIN_HAND);
        PlayerActions.tame(player, spawnBeside(player, EntityType.WOLF));
        PlayerStoryData data = StoryKit.data(player);
        assertTrue(data.isAchievementStoryUnlocked(6));
        assertTrue(data.isAchievementStoryUnlocked(45));
        assertTrue(data.isAchievementStoryUnlocked(9));
        assertTrue(data.isAchievementStoryUnlocked(10));
    }

    @Test
    void theFirstDeathsEchoFallsWithTheDeadAndWaitsForTheRespawnedPlayer() {
        ServerPlayer player = StoryKit.playerAt(93800, 64, 0);
        // 100 damage from a fall kills the player. Story 20 unlocks at death, but its relic is not
        // in the dead player's inventory.
        player.m_6469_(player.m_269291_().fall(), 100.0F);
        assertTrue(StoryKit.data(player).isAchievementStoryUnlocked(20));
        assertEquals(0, StoryKit.count(player, echo("mortal_ghost_sigh")));

        // The respawned player is moved back to where it died and picks up every item entity
        // nearby; the relic is among them.
        ServerPlayer respawned = PlayerActions.respawn(player, true);
        respawned.m_6034_(93800, 64, 0);
        for (ItemEntity item : respawned.m_9236_().m_45976_(ItemEntity.class, respawned.m_20191_().m_82400_(4))) {
            PlayerActions.pickUp(respawned, item);
        }
        assertEquals(1, StoryKit.count(respawned, echo("mortal_ghost_sigh")));
    }
}
