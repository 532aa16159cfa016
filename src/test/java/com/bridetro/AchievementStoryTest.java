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
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** Job 3: first-time deeds unlock their achievement story once, with its rewards. */
class AchievementStoryTest {
    private static Item echo(String id) {
        return ModRelics.getRelic(id).get();
    }

    private static void breakLog(ServerPlayer player, int x, int z) {
        BlockPos log = new BlockPos(x, 64, z);
        player.m_9236_().setBlockAndUpdate(log, Blocks.f_49999_.m_49966_());
        PlayerActions.breakBlock(player, log);
    }

    @Test
    void aLogBrokenBareHandedUnlocksStoryOneOnce() {
        ServerPlayer player = StoryKit.playerAt(93000, 64, 0);
        breakLog(player, 93000, 1);
        assertTrue(StoryKit.data(player).isAchievementStoryUnlocked(1));
        assertEquals(1, StoryKit.count(player, echo("mortal_wood_chips")));
        assertEquals(1, StoryKit.count(player, ModItems.NAMELESS_BOOK.get()));
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertTrue(StoryKit.heard(player, "初识林木"));

        int heard = player.receivedMessages.size();
        breakLog(player, 93000, 2);
        assertEquals(1, StoryKit.count(player, echo("mortal_wood_chips")));
        assertEquals(1, StoryKit.count(player, ModItems.ECHO_DUST.get()));
        assertEquals(heard, player.receivedMessages.size());
    }

    @Test
    void aLogBrokenWithAnItemInHandDoesNotCount() {
        ServerPlayer player = StoryKit.playerAt(93100, 64, 0);
        StoryKit.hold(player, Items.f_42422_);
        breakLog(player, 93100, 1);
        assertFalse(StoryKit.data(player).isAchievementStoryUnlocked(1));
        assertEquals(0, StoryKit.count(player, ModItems.ECHO_DUST.get()));
    }

    @Test
    void craftingAWoodenPickaxeUnlocksStoryTwoWithoutASecondBook() {
        ServerPlayer player = StoryKit.playerAt(93200, 64, 0);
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
        PlayerActions.takeSmelted(player, new ItemStack(Items.f_42416_));
        PlayerActions.fish(player, List.of(new ItemStack(Items.f_42526_)));
        PlayerActions.changeDimension(player, Level.f_46429_);
        PlayerStoryData data = StoryKit.data(player);
        assertTrue(data.isAchievementStoryUnlocked(3));
        assertTrue(data.isAchievementStoryUnlocked(5));
        assertTrue(data.isAchievementStoryUnlocked(27));
        assertEquals(3, StoryKit.count(player, ModItems.ECHO_DUST.get()));
    }
}
