/*
 * Checks that echoes and artifacts in the inventory change attributes and persistent-data flags,
 * and that losing them undoes the change. Items arrive by spawning an item entity at the player's
 * feet and picking it up. The pickup event fires before the item is in the bag, so
 * untilInventoryCheck ticks until the periodic 100-tick check has seen it. Removal goes through a
 * toss, and the tests assert the effect is gone straight after, with no tick in between. Each test
 * uses its own x at z 900.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.event.ModEvents;
import com.bridetro.init.ModRelics;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Job 9: carried echoes and artifacts change the player's attributes and flags (InventoryChangeEvent). */
class EchoEffectsTest {
    private static ServerPlayer playerAt(int x) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x, 64, 900);
        return player;
    }

    /** Walks over an echo lying at the player's feet. */
    private static void pickUp(ServerPlayer player, Item echo) {
        pickUp(player, new ItemStack(echo));
    }

    private static void pickUp(ServerPlayer player, ItemStack stack) {
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
        player.m_9236_().m_7967_(item);
        // Fails the test at once if the pickup is refused, rather than later with a puzzling
        // attribute value.
        assertTrue(PlayerActions.pickUp(player, item));
    }

    /** The pickup event comes before the item is in the bag; the periodic inventory check (every 100 ticks) sees it. */
    private static void untilInventoryCheck(ServerPlayer player) {
        // The do-while always runs at least one tick, so a player whose tick count is already a
        // multiple of 100 waits for the next check instead of returning at once.
        do {
            Main.tick();
        } while (player.f_19797_ % 100 != 0);
    }

    private static void tossSlotOf(ServerPlayer player, Item item) {
        // Scans only the nine hotbar slots and selects the last one holding the item; if none
        // holds it, the selected slot is left as it was and the toss drops whatever is there.
        for (int i = 0; i < 9; i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) {
                player.m_150109_().f_35977_ = i;
            }
        }
        PlayerActions.toss(player);
    }

    @Test
    void carriedEchoRaisesItsAttributeAndTossingTakesItAway() {
        ServerPlayer player = playerAt(0);
        pickUp(player, ModRelics.SHENNONG_SWEAT.get());     // 经验获取+8%  (legend_9)
        pickUp(player, ModRelics.JINGWEI_BRANCH.get());     // 移动速度+5%  (legend_0)
        untilInventoryCheck(player);
        // 0.08 comes from the +8% echo; speed is the base 0.1 raised by 5%, which is 0.105.
        assertEquals(0.08, player.m_21133_(ModEvents.EXPERIENCE_GAINED.get()), 1e-9);
        assertEquals(0.1 * 1.05, player.m_21133_(Attributes.f_22279_), 1e-9);

        // Tossing one echo must remove only that echo's bonus.
        tossSlotOf(player, ModRelics.SHENNONG_SWEAT.get());
        assertEquals(0.0, player.m_21133_(ModEvents.EXPERIENCE_GAINED.get()), 1e-9);
        assertEquals(0.1 * 1.05, player.m_21133_(Attributes.f_22279_), 1e-9, "the other echo keeps its effect");
    }

    @Test
    void eventEchoSetsItsFlagAndValueUntilTossed() {
        ServerPlayer player = playerAt(20);
        pickUp(player, ModRelics.GREATWALL_BRICK.get());    // 伤害减免+5%: handled by events
        untilInventoryCheck(player);
        // This echo works through persistent data, a boolean flag and a value under keys ending in
        // damage_reduction, and the DAMAGE_REDUCTION attribute mirrors the value; that attribute
        // is compared with a looser 1e-6 tolerance.
        assertTrue(player.getPersistentData().m_128471_("EchoFlag_damage_reduction"));
        assertEquals(0.05, player.getPersistentData().m_128459_("EchoVal_damage_reduction"), 1e-9);
        assertEquals(0.05, player.m_21133_(ModEvents.DAMAGE_REDUCTION.get()), 1e-6);

        tossSlotOf(player, ModRelics.GREATWALL_BRICK.get());
        assertFalse(player.getPersistentData().m_128441_("EchoFlag_damage_reduction"));
        assertEquals(0.0, player.m_21133_(ModEvents.DAMAGE_REDUCTION.get()), 1e-9);
    }

    @Test
    void twoEchoesOfOneLegendKeepOnlyTheFirst() {
        ServerPlayer player = playerAt(40);
        pickUp(player, ModRelics.JINGWEI_BRANCH.get());     // legend_0: 移动速度+5%
        pickUp(player, ModRelics.JINGWEI_FEATHER.get());    // legend_0 too: 击退抗性+10%
        untilInventoryCheck(player);
        // Both echoes belong to legend_0. The first one picked up stays in slot 0 and slot 1 is
        // emptied with a message, so only the speed bonus applies and the knockback-resistance
        // bonus stays at 0.
        assertTrue(player.m_150109_().m_8020_(0).m_150930_(ModRelics.JINGWEI_BRANCH.get()));
        assertTrue(player.m_150109_().m_8020_(1).m_41619_(), "the second echo of the line turns to dust");
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("多余的信物化作尘埃")));
        assertEquals(0.0, player.m_21133_(Attributes.f_22278_), 1e-9);
        assertEquals(0.1 * 1.05, player.m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    void carriedArtifactAddsItsStatsUntilTossed() {
        ServerPlayer player = playerAt(60);
        ItemStack scales = ResonanceSynthesisManager.createArtifactItem("artifact_end_scales");
        // The scales stack is kept in a local so its item can be handed to tossSlotOf later.
        pickUp(player, scales.m_41777_());
        untilInventoryCheck(player);
        // 30 is the base 20 raised by 50%; healing received goes from 1.0 to 1.5; damage reduction
        // reads 0.25.
        assertEquals(30.0, player.m_21133_(Attributes.f_22276_), 1e-9, "max health +50%");
        assertEquals(1.5, player.m_21133_(ModEvents.HEALING_RECEIVED.get()), 1e-9, "healing received +50%");
        assertEquals(0.25, player.m_21133_(ModEvents.DAMAGE_REDUCTION.get()), 1e-6);

        tossSlotOf(player, scales.m_41720_());
        // After the toss all three return to base: 20, 1.0 and 0.
        assertEquals(20.0, player.m_21133_(Attributes.f_22276_), 1e-9);
        assertEquals(1.0, player.m_21133_(ModEvents.HEALING_RECEIVED.get()), 1e-9);
        assertEquals(0.0, player.m_21133_(ModEvents.DAMAGE_REDUCTION.get()), 1e-9);
    }

    @Test
    void aJumpHeightEchoLiftsTheJump() {
        ServerPlayer player = playerAt(80);
        // The stone block under the player gives ground to jump from.
        player.m_9236_().setBlockAndUpdate(new BlockPos(80, 63, 900), Blocks.f_50069_.m_49966_());
        pickUp(player, ModRelics.getRelic("mortal_spring_grass").get());   // 跳跃高度+0.1格
        untilInventoryCheck(player);
        PlayerActions.jump(player);
        // Expected upward speed is sqrt(2 × 0.08 × (1.25 + 0.1)), with 0.08 as the fall
        // acceleration per tick and 0.1 added to a 1.25-block jump, which gives sqrt(0.216) ≈
        // 0.4648.
        assertEquals(Math.sqrt(2 * 0.08 * (1.25 + 0.1)), player.m_20184_().f_82480_, 1e-9);
    }

    @Test
    void aMiningSpeedEchoSpeedsTheDigOfADarkCoreHolder() {
        ServerPlayer player = playerAt(100);
        pickUp(player, ResonanceSynthesisManager.createArtifactItem("artifact_dark_core"));
        pickUp(player, ModRelics.getRelic("mortal_wood_chips").get());     // 挖掘速度+2%
        untilInventoryCheck(player);
        // 2.02 is a base of 1.0, plus 1.0 from the Dark Core, plus the echo's 2% of the base.
        assertEquals(1.0 + 1.0 + 0.02, player.getDigSpeed(Blocks.f_50069_.m_49966_(), new BlockPos(100, 63, 900)), 1e-6);
    }

    @Test
    void anEchoTakenFromAChestWorksAsSoonAsTheChestCloses() {
        ServerPlayer player = playerAt(120);
        BlockPos pos = BlockPos.m_274561_(120, 64, 902);
        BlockState chestBlock = Blocks.byId("chest").m_49966_();
        player.m_9236_().setBlockAndUpdate(pos, chestBlock);
        // The block entity is made and set by hand so that slot 0 can be filled directly.
        ChestBlockEntity chest = new ChestBlockEntity(pos, chestBlock);
        player.m_9236_().setBlockEntity(chest);
        chest.m_6836_(0, new ItemStack(ModRelics.SHENNONG_SWEAT.get()));    // 经验获取+8%

        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, pos, Direction.SOUTH);
        // No ticks pass from here to the assert, so the bonus must appear on closing alone and not
        // on the 100-tick check.
        player.m_150109_().m_36054_(chest.m_8020_(0)); // taken out of the chest's slot
        chest.m_6836_(0, ItemStack.f_41583_);
        PlayerActions.closeContainer(player);
        assertEquals(0.08, player.m_21133_(ModEvents.EXPERIENCE_GAINED.get()), 1e-9);
    }

    @Test
    void boneDustShortensANegativeEffectByATenth() {
        ServerPlayer player = playerAt(140);
        pickUp(player, ModRelics.MORTAL_BONE_DUST.get());    // 负面效果时间-10%
        untilInventoryCheck(player);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 300, 0, false, true));
        // 300 ticks less 10% leaves 270.
        assertEquals(270, player.m_21220_().iterator().next().m_19557_());
    }
}
