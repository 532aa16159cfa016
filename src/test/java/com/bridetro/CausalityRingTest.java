/*
 * Exercises the causality ring on a test server without its screen. ringBearer logs in a player
 * facing +z with the ring in hand or in slot 20, and openLootChest adds a loot table, places an
 * unlooted chest of it three blocks along +x and opens it. The tests show how causality is earned
 * (kills, fishing, recording a chest) and how it is spent (redeeming, miracle touch, recast
 * packets). They read the value through CausalityPool and look for messages in chat or on the
 * action bar.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.bridetro.network.CausalityExchangeRedeemPacket;
import com.bridetro.network.CausalityRecastPacket;
import com.bridetro.network.ModNetwork;
import com.bridetro.story.CausalityPool;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** Job 17: the Causality Ring. */
class CausalityRingTest {
    private static final String APPLE = "minecraft:enchanted_golden_apple";

    private static ServerPlayer ringBearer(double x, boolean inHand) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x, 64, 7000);
        player.m_146922_(0); // facing south (+z)
        player.m_146926_(0);
        ItemStack ring = ResonanceSynthesisManager.createArtifactItem("artifact_causality_ring");
        if (inHand) {
            player.m_21008_(InteractionHand.MAIN_HAND, ring);
        } else {
            player.m_150109_().m_6836_(20, ring);
        }
        return player;
    }

    /** A chest placed at the position, with its block entity. */
    private static ChestBlockEntity chest(ServerPlayer player, BlockPos pos) {
        player.m_9236_().setBlockAndUpdate(pos, Blocks.byId("chest").m_49966_());
        ChestBlockEntity chest = new ChestBlockEntity(pos, Blocks.byId("chest").m_49966_());
        player.m_9236_().setBlockEntity(chest);
        return chest;
    }

    /** The empty chest two blocks ahead of the player's eyes. */
    private static ChestBlockEntity chestAhead(ServerPlayer player) {
        // Rounds the point two blocks along +z at y 65, the block the player at y 64 faces at eye
        // height.
        return chest(player, BlockPos.m_274561_(player.m_20185_(), 65, player.m_20189_() + 2));
    }

    /** Supplies a chest loot table (coal common, the apple rare: 1 in 31) and right-clicks an unlooted chest of it. */
    private static String openLootChest(ServerPlayer player, String name) {
        String path = "bridetro_test:chests/" + name;
        // Each call adds the table under the test namespace with the caller's name, so every test
        // gets its own path. Coal at weight 30 and the apple at weight 1 give the apple a 1 in 31
        // chance, rare enough to be recorded while coal is not.
        TestGame.server().m_177941_().add(new ResourceLocation("bridetro_test", "loot_tables/chests/" + name + ".json"),
                "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:coal\",\"weight\":30},"
                        + "{\"type\":\"minecraft:item\",\"name\":\"" + APPLE + "\",\"weight\":1}]}]}");
        BlockPos pos = BlockPos.m_274561_(player.m_20185_() + 3, 64, player.m_20189_());
        // 1L is the loot seed. Opening the chest while carrying the ring is what records the table
        // and its rare items.
        chest(player, pos).setLootTable(new ResourceLocation(path), 1L);
        // Clicks the chest's west face, the side turned towards the player at x - 3.
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, pos, Direction.WEST);
        return path;
    }

    private static void fish(ServerPlayer player, int times) {
        for (int i = 0; i < times; i++) {
            PlayerActions.fish(player, List.of(new ItemStack(Items.f_42526_)));
        }
    }

    private static int value(ServerPlayer player) {
        return CausalityPool.getCausalityValue(player);
    }

    private static boolean told(ServerPlayer player, String text) {
        // Looks in both chat and action-bar messages, since either may carry the text.
        return player.receivedMessages.stream().anyMatch(m -> m.getString().contains(text))
                || player.actionBarMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    private static int apples(ServerPlayer player) {
        // Sums the item counts, not the number of stacks, of the matching item across the slot
        // list.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42437_)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void killsAndFishingRaiseTheValue() {
        ServerPlayer player = ringBearer(7000, false);
        Pillager mob = EntityType.f_20513_.m_20615_(player.m_9236_());
        mob.m_6034_(7001, 64, 7000);
        player.m_9236_().m_7967_(mob);
        // Health 0.5 lets one attack kill; with the ring only in the inventory, the kill still
        // adds 1.
        mob.m_21153_(0.5f);
        PlayerActions.attack(player, mob);
        assertEquals(1, value(player));

        fish(player, 1);
        // One catch adds 10: 1 + 10 = 11.
        assertEquals(11, value(player));
    }

    @Test
    void openingAnUnlootedChestRecordsItsRareLootOnce() {
        ServerPlayer player = ringBearer(7100, false);
        openLootChest(player, "recorded_vault");
        // Recording an unlooted chest adds 50, and the message names the table.
        assertEquals(50, value(player));
        assertTrue(told(player, "Recorded Vault §f的战利品箱"));
        CausalityPool.RecordedItemEntry apple = CausalityPool.getRecordedItems(player).get(0);
        assertEquals(APPLE, apple.itemKey());
        // The apple is recorded at price 1500; coal, at 30 chances in 31, is not recorded.
        assertEquals(1500, apple.price());
        assertEquals(1, CausalityPool.getRecordedItems(player).size()); // coal is too common

        // Opening the same chest at (x + 3, z) again adds nothing, so the value stays 50.
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, BlockPos.m_274561_(7103, 64, 7000), Direction.WEST);
        assertEquals(50, value(player));

        // A second player at another x who opens the same table still records it, so records are
        // kept per player.
        ServerPlayer other = ringBearer(7150, false);
        openLootChest(other, "recorded_vault");
        assertEquals(APPLE, CausalityPool.getRecordedItems(other).get(0).itemKey(), "each player records the table");
    }

    @Test
    void redeemingCostsThePriceAndIsRefusedWithoutEnoughValue() {
        ServerPlayer player = ringBearer(7200, true);
        openLootChest(player, "redeem_vault");
        // The key is sent with price 1500. At 50 the redeem is refused with a message naming both
        // numbers, and no apple is given.
        ModNetwork.CHANNEL.sendToServer(new CausalityExchangeRedeemPacket(APPLE, 1500));
        assertTrue(told(player, "因果值不足！需要 1500 层，当前有 50 层"));
        assertEquals(0, apples(player));

        // Recycling recorded items pays half their price: two apples give 1500.
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42437_, 2));
        // Each use recycles one offhand apple for 750, half its price, so two uses empty the hand
        // and take the value from 50 to 1550.
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(player.m_21206_().m_41619_());
        assertEquals(1550, value(player));

        ModNetwork.CHANNEL.sendToServer(new CausalityExchangeRedeemPacket(APPLE, 1500));
        // Now the redeem goes through: one apple is given and 1550 - 1500 = 50 is left.
        assertEquals(1, apples(player));
        assertEquals(50, value(player));
    }

    @Test
    void aRedeemedToolHasTheDurabilityItsLootTableLeavesIt() {
        ServerPlayer player = ringBearer(7250, true);
        // The 50 added here matches the pickaxe's price of 50.
        CausalityPool.addCausalityValue(player, 50);
        CompoundTag pickaxe = new CompoundTag();
        pickaxe.m_128359_("itemKey", "minecraft:iron_pickaxe");
        pickaxe.m_128405_("price", 50);
        pickaxe.m_128359_("functionsJson", "[{\"function\":\"minecraft:set_damage\",\"damage\":{\"min\":0.9,\"max\":0.9}}]");
        // Appends directly to recordedItems inside the saved CausalityData; 10 is the NBT compound
        // tag type, so the entry joins the existing list of compounds.
        player.getPersistentData().m_128469_("CausalityData").m_128437_("recordedItems", 10).add(pickaxe);

        ModNetwork.CHANNEL.sendToServer(new CausalityExchangeRedeemPacket("minecraft:iron_pickaxe", 50));
        ItemStack redeemed = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42385_)).findFirst().get();
        assertEquals(25, redeemed.m_41773_()); // nine tenths of 250 left
    }

    @Test
    void recyclingAnUnrecordedItemIsRefused() {
        ServerPlayer player = ringBearer(7300, true);
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42402_, 3));
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "该物品不在记录中，无法回收"));
        // The refused recycling leaves all 3 offhand items in place and the value at 0.
        assertEquals(3, player.m_21206_().m_41613_());
        assertEquals(0, value(player));
    }

    @Test
    void miracleTouchGivesAnEmptyChestARecordedLootTableForAHundred() {
        ServerPlayer player = ringBearer(7400, false);
        String table = openLootChest(player, "miracle_vault");
        ChestBlockEntity empty = chestAhead(player);
        player.m_20260_(true);
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, empty.m_58899_(), Direction.NORTH);
        // The touch costs 100 and 50 is not enough, so the chest gets no LootTable tag.
        assertTrue(told(player, "因果值不足！需要100 层"));
        assertFalse(empty.m_187482_().m_128441_("LootTable"));

        fish(player, 5); // a story the first catch unlocks may put a book into the selected slot: pick an empty one
        // Scans indices 0 to 8; getAsInt fails the test if none of them is empty.
        player.m_150109_().f_35977_ = IntStream.range(0, 9).filter(i -> player.m_150109_().m_8020_(i).m_41619_()).findFirst().getAsInt();
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, empty.m_58899_(), Direction.NORTH);
        // Five catches raise 50 to 100, exactly the cost, so the chest now names the recorded
        // table and the value drops to 0.
        assertEquals(table, empty.m_187482_().m_128461_("LootTable"));
        assertEquals(0, value(player));
    }

    @Test
    void recastPacketTurnsTheFacedEmptyChestIntoAChosenRecordedTable() {
        ServerPlayer player = ringBearer(7500, true);
        String table = openLootChest(player, "recast_vault");
        fish(player, 5);
        ChestBlockEntity empty = chestAhead(player);

        // An empty selection is refused and charges nothing, leaving 100.
        ModNetwork.CHANNEL.sendToServer(new CausalityRecastPacket(List.of()));
        assertTrue(told(player, "你没有做任何选择"));
        assertEquals(100, value(player));

        // Of the chosen tables only the recorded one can be picked.
        ModNetwork.CHANNEL.sendToServer(new CausalityRecastPacket(List.of(table, "bridetro_test:chests/never_seen")));
        // The unrecorded path is passed over; the chest gets the recorded table for the full 100.
        assertEquals(table, empty.m_187482_().m_128461_("LootTable"));
        assertEquals(0, value(player));
        assertTrue(told(player, "重铸成功！该箱子已变为 §fRecast Vault"));
    }
}
