/*
 * Drives the Dark Core artifact through a test server. Each test gets a player from holder, who
 * stands on stone with the artifact in the last hotbar slot. The player then acts through
 * PlayerActions or through the skill-key packet, and the test checks the bag, the world blocks,
 * experience and action-bar text. The skill key goes out as a client packet after the player is
 * set as the network's client player, so the server-side handler sees a crouching player looking
 * straight down. Each test works in its own x column at z 2100, so blocks placed by one test stay
 * clear of another's.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.network.ModNetwork;
import com.bridetro.network.SkillActivatePacket;
import com.bridetro.story.DarkCorePool;
import com.bridetro.story.ResonanceSynthesisManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

/** Job 13: the Dark Core (DarkCorePool): ore drops, refining, ore spread, Yu-Gong dig. */
class DarkCoreTest {
    /**
     * Looks iron ore up by registry name; the result is used both to place the ore and to compare
     * block states.
     */
    private static Block ironOre() {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "iron_ore"));
    }

    /** A player standing on a stone block at (x, 63, z), the Dark Core in the last hotbar slot and the hand empty. */
    private static ServerPlayer holder(int x, int z) {
        ServerPlayer player = TestGame.login();
        player.m_9236_().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        player.m_6034_(x + 0.5, 64, z + 0.5);
        // Slot 8 keeps the artifact out of the main hand, so tests can put stone or ore there
        // without displacing it.
        player.m_150109_().m_6836_(8, ResonanceSynthesisManager.createArtifactItem("artifact_dark_core"));
        return player;
    }

    /** Crouches and presses the skill key as the client does, looking straight down at the block underfoot. */
    private static void crouchAndPressSkillKey(ServerPlayer player) {
        player.m_20260_(true);
        // Registers this player as the client's player before the packet goes out, so the
        // server-side handler acts on this test's player.
        NetworkRegistry.setClientPlayer(player);
        // PRESS with yaw 0 and pitch 90 is the straight-down look the Javadoc describes.
        ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.PRESS, 0.0F, 90.0F));
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums stack counts over the whole main inventory list, so items split across slots still
        // add up; the result is 0 when none are found.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    private static boolean actionBar(ServerPlayer player, String text) {
        // Matches by substring over every action-bar message received so far, so an earlier
        // message also counts.
        return player.actionBarMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    @Test
    void miningOreGivesItsDropsTwiceMore() {
        LootDataManager loot = TestGame.server().m_278653_();
        // A fixed loot table for iron ore with one roll and one raw iron entry makes the normal
        // drop exactly one item, so the counts below do not depend on chance.
        JsonObject table = JsonParser.parseString(
                "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:raw_iron\"}]}]}").getAsJsonObject();
        loot.register(new ResourceLocation("minecraft", "blocks/iron_ore"), LootTable.fromJson(table, loot));
        ServerPlayer player = holder(0, 2100);
        BlockPos ore = new BlockPos(1, 64, 2100);
        BlockPos stone = new BlockPos(2, 64, 2100);
        player.m_9236_().setBlockAndUpdate(ore, ironOre().m_49966_());
        player.m_9236_().setBlockAndUpdate(stone, Blocks.f_50069_.m_49966_());

        PlayerActions.breakBlock(player, ore);
        // One normal drop plus two extra: the two extras go straight into the bag, while the
        // single normal drop lies on the ground within one block of the ore.
        assertEquals(2, count(player, Items.f_151050_), "two extra raw iron in the bag");
        assertEquals(1, player.m_9236_().m_45976_(ItemEntity.class, new AABB(ore).m_82400_(1)).size(), "besides the normal drop");

        PlayerActions.breakBlock(player, stone);
        // Only the bag is checked, so the stone's own normal drop on the ground does not affect
        // this count.
        assertEquals(0, count(player, Items.f_41905_), "stone is no ore: nothing extra");
    }

    @Test
    void skillKeyRefinesHeldStoneIntoOresForExperience() {
        ServerPlayer player = holder(40, 2100);
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_41905_, 5));

        crouchAndPressSkillKey(player);
        // With no experience the refine is refused, the message asks for 500 experience, and the
        // five held stones stay in hand.
        assertTrue(actionBar(player, "经验不足！需要500点经验"));
        assertEquals(5, player.m_21205_().m_41613_(), "nothing is taken without the experience");

        // 500 is the amount the refusal named; the refine below spends all of it and leaves 0.
        player.m_6756_(500);
        crouchAndPressSkillKey(player);
        assertEquals(0, count(player, Items.f_41905_), "the stones are used up");
        assertEquals(0, player.f_36079_);
        int ores = player.m_150109_().f_35974_.stream()
                .filter(s -> DarkCorePool.isOreItem(s)).mapToInt(ItemStack::m_41613_).sum();
        // Five stones in and five ore items out, whatever kinds are picked.
        assertEquals(5, ores);
    }

    @Test
    void skillKeyWithAnOreInHandSpreadsItIntoNearbyStone() {
        ServerPlayer player = holder(80, 2100);
        // Two more stone blocks extend the row east of the one holder placed at x 80, giving three
        // adjacent stones at y 63.
        player.m_9236_().setBlockAndUpdate(new BlockPos(81, 63, 2100), Blocks.f_50069_.m_49966_());
        player.m_9236_().setBlockAndUpdate(new BlockPos(82, 63, 2100), Blocks.f_50069_.m_49966_());
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_41834_));
        // With 200 per block, 1000 covers five blocks, but only three stones lie in the row, so
        // 1000 - 3 × 200 = 400 should remain.
        player.m_6756_(1000);

        crouchAndPressSkillKey(player);
        for (int x = 80; x <= 82; x++) {
            assertTrue(player.m_9236_().m_8055_(new BlockPos(x, 63, 2100)).m_60713_(ironOre()));
        }
        assertEquals(400, player.f_36079_, "200 experience per block");
        // The held ore acts as the pattern and is not spent: its count stays 1.
        assertEquals(1, player.m_21205_().m_41613_(), "the held ore is kept");
    }

    @Test
    void yuGongDigBreaksTheBlockAfterTwentySecondsOfCrouching() {
        ServerPlayer player = holder(120, 2100);
        BlockPos under = new BlockPos(120, 63, 2100);
        crouchAndPressSkillKey(player);
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("正在蓄力崩解")));
        // At 20 ticks per second, twenty seconds is 400 ticks; after 399 ticks the block must
        // still stand.
        for (int i = 0; i < 399; i++) {
            Main.tick();
        }
        assertTrue(player.m_9236_().m_8055_(under).m_60713_(Blocks.f_50069_), "still standing before 400 ticks");
        // The check comes after 401 ticks in all; it only requires the block to be gone by then
        // and does not pin the exact tick.
        Main.tick();
        Main.tick();
        assertTrue(player.m_9236_().m_8055_(under).m_60795_());
        assertTrue(actionBar(player, "方块已崩解"));
    }

    @Test
    void standingUpCancelsTheYuGongDig() {
        ServerPlayer player = holder(160, 2100);
        BlockPos under = new BlockPos(160, 63, 2100);
        crouchAndPressSkillKey(player);
        assertTrue(DarkCorePool.isCurrentlyMining(player));
        // Standing up ends the dig within one tick; the 400 further ticks then show the block
        // never breaks.
        player.m_20260_(false);
        Main.tick();
        assertFalse(DarkCorePool.isCurrentlyMining(player));
        for (int i = 0; i < 400; i++) {
            Main.tick();
        }
        assertTrue(player.m_9236_().m_8055_(under).m_60713_(Blocks.f_50069_));
    }

    @Test
    void refiningWeighsOresByTheWorldsOreFeatures() {
        // the game's features place copper 16 times a chunk and gold 4 times; the flat fallback weighs both 10
        ServerPlayer player = holder(200, 2100);
        int gold = 0;
        int copper = 0;
        // Ten rounds of 64 stones give 640 draws. The feature weights of 16 for copper against 4
        // for gold should put copper well over twice gold, while the flat weights of 10 would give
        // roughly equal counts.
        for (int round = 0; round < 10; round++) {
            player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_41905_, 64));
            // 6400 is 100 for each of the 64 stones, the same rate as 500 for five in the test
            // above.
            player.m_6756_(6400);
            crouchAndPressSkillKey(player);
            gold += count(player, Items.f_41833_);
            copper += count(player, Items.f_150965_);
            // Every ore stack is cleared after counting, so each round's counts start from zero
            // and no ore is counted twice.
            player.m_150109_().f_35974_.replaceAll(s -> DarkCorePool.isOreItem(s) ? ItemStack.f_41583_ : s);
        }
        assertTrue(copper > 2 * gold, "copper " + copper + ", gold " + gold);
    }
}
