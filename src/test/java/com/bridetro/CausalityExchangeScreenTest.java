/*
 * Tests the causality exchange screen from the client side. playerAtExchange writes CausalityData
 * straight into the player's persistent NBT with 500 causality, one recorded item priced 50 and
 * one recorded chest table, then uses the ring to open the screen and draws a frame. Each test
 * clicks or presses labelled widgets through ClientKit. It then checks inventory, causality on
 * both server and client, chest loot tables and messages.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.client.screen.CausalityExchangeScreen;
import com.bridetro.init.ModItems;
import com.bridetro.story.CausalityPool;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** Job 17: the causality ring's exchange screen redeems recorded loot and recasts chests. */
class CausalityExchangeScreenTest {
    private static final String DUNGEON = "minecraft:chests/simple_dungeon";

    /** A player with 500 causality who has opened a dungeon chest and recorded its iron sword (price 50), using the ring. */
    private static ServerPlayer playerAtExchange(int x) {
        // The half-block offsets put the player in the centre of the block column at x, with its
        // client copy beside it.
        ServerPlayer player = ClientKit.playerAt(x + 0.5, 64, 0.5);
        CompoundTag sword = new CompoundTag();
        sword.m_128359_("itemKey", "minecraft:iron_sword");
        sword.m_128359_("itemName", "Iron Sword");
        sword.m_128359_("source", "chest");
        sword.m_128359_("sourceName", DUNGEON);
        sword.m_128347_("dropRate", 0.05);
        sword.m_128405_("weight", 30);
        sword.m_128405_("price", 50);
        ListTag recorded = new ListTag();
        recorded.add(sword);
        CompoundTag causality = new CompoundTag();
        causality.m_128405_("value", 500);
        causality.m_128365_("recordedItems", recorded);
        ListTag chests = new ListTag(); // opening a loot chest records its table here
        chests.add(StringTag.m_129297_(DUNGEON));
        causality.m_128365_("recordedChests", chests);
        player.getPersistentData().m_128365_("CausalityData", causality);

        // The tick inside hold syncs the ring to the client before it is used.
        ClientKit.hold(player, new ItemStack(ModItems.ARTIFACT_CAUSALITY_RING.get()));
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        assertInstanceOf(CausalityExchangeScreen.class, ClientKit.screen());
        // One frame is drawn with the mouse at (50, 55), the spot the redeem test later clicks.
        ClientKit.frame(50, 55);
        return player;
    }

    private static boolean has(ServerPlayer player, net.minecraft.world.item.Item item) {
        // True as soon as one stack in that slot list matches the item; counts are ignored.
        return player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(item));
    }

    @Test
    void redeemingTheSelectedItemGivesItAndTakesItsPrice() {
        ServerPlayer player = playerAtExchange(5000);
        ClientKit.click(50, 55); // the first slot of the chest tab
        ClientKit.press("兑换");
        assertTrue(has(player, Items.f_42383_));
        // Redeeming costs the recorded price, 500 - 50 = 450, checked on the server and on the
        // client copy the screen reads.
        assertEquals(450, CausalityPool.getCausalityValue(player));
        assertEquals(450, CausalityPool.getCausalityValue(ClientKit.client()), "the screen shows the new value");
    }

    @Test
    void recastingTurnsTheEmptyChestInViewIntoTheChosenChestType() {
        ServerPlayer player = playerAtExchange(5100);
        // One block above the player's feet and along z from it, in its line of sight, so the
        // recast targets this chest.
        BlockPos chestPos = new BlockPos(5100, 65, 2); // straight ahead at eye height
        player.m_9236_().setBlockAndUpdate(chestPos, Blocks.f_50705_.m_49966_());
        ChestBlockEntity chest = new ChestBlockEntity(chestPos, Blocks.f_50705_.m_49966_());
        player.m_9236_().setBlockEntity(chest);

        ClientKit.press("重铸");
        ClientKit.click(50, 50); // ticks the first recorded chest type
        ClientKit.press("确认重铸");
        assertEquals(new ResourceLocation(DUNGEON), chest.getLootTable());
        // Recasting costs 100: 500 - 100 = 400.
        assertEquals(400, CausalityPool.getCausalityValue(player));
    }

    @Test
    void tossingWhileSneakingWithTheRingOpensTheExchangeAndKeepsTheItem() {
        ServerPlayer player = ClientKit.playerAt(5300.5, 64, 0.5);
        // The ring sits in slot 20 rather than in the hand, so only its presence in the inventory
        // matters; the held stack of 3 is still there after the toss.
        player.m_150109_().m_6836_(20, new ItemStack(ModItems.ARTIFACT_CAUSALITY_RING.get()));
        ClientKit.hold(player, new ItemStack(Items.f_42413_, 3));
        player.m_20260_(true);
        PlayerActions.toss(player);
        assertInstanceOf(CausalityExchangeScreen.class, ClientKit.screen());
        assertTrue(has(player, Items.f_42413_));
    }

    @Test
    void buttonsWithNothingChosenOnlyTellThePlayer() {
        ServerPlayer player = playerAtExchange(5200);
        ClientKit.press("兑换");
        assertTrue(ClientKit.heard(ClientKit.client(), "请先选择一个物品"));
        ClientKit.press("重铸");
        ClientKit.press("确认重铸");
        assertTrue(ClientKit.heard(ClientKit.client(), "你没有做任何选择"));
        // With nothing selected, neither button charges anything, so the value stays 500; key code
        // 256 then closes the screen.
        assertEquals(500, CausalityPool.getCausalityValue(player));
        ClientKit.key(256);
        assertNull(ClientKit.screen());
    }
}
