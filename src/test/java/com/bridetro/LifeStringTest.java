/*
 * Drives the Life String through the same paths a client would. Each test puts a fresh player on
 * one stone block at its own x near z 8000, sets gear and mode with the gear packet, and holds the
 * skill key by sending a press packet, ticking the game and sending a release. Results are then
 * read back from entities near the player, the string's stack tag, the player's persistent data
 * and its action-bar messages. The assertions right after each sendToServer expect the packet's
 * effect to be in place already when the call returns.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.bridetro.entity.CrowCageEntity;
import com.bridetro.network.LifeStringGearPacket;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.SkillActivatePacket;
import com.bridetro.story.LifeStringPool.ImperialSwordEntity;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Job 16: the Life String, its skills on the skill key and its gear screen's packet. */
class LifeStringTest {
    /** A player on a stone floor holding the string in the off hand and an iron sword in the main hand. */
    private static ServerPlayer stringHolder(double x) {
        ServerPlayer player = TestGame.login();
        // The block at y 63 is the floor for a player standing at y 64. The x differs per test, so
        // entities left by one test stay out of another's search range.
        player.m_9236_().setBlockAndUpdate(BlockPos.m_274561_(x, 63, 8000), Blocks.f_50069_.m_49966_());
        player.m_6034_(x + 0.5, 64, 8000.5);
        // Yaw and pitch of zero fix where the player looks. The flower-leaf test then expects the
        // thrown sword to move toward positive z.
        player.m_146922_(0);
        player.m_146926_(0);
        player.m_21008_(InteractionHand.OFF_HAND, ResonanceSynthesisManager.createArtifactItem("artifact_life_string"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        return player;
    }

    private static void setGear(int gear, int mode) {
        ModNetwork.CHANNEL.sendToServer(new LifeStringGearPacket(gear, mode));
    }

    /** Holds the skill key for the given ticks, as the client sends it. */
    private static void holdSkillKey(ServerPlayer player, int ticks) {
        // Each packet reads the player's yaw and pitch at the moment it is sent, so press and
        // release each carry the look direction of their own tick.
        ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.PRESS, player.m_146908_(), player.m_146909_()));
        // The ticks between press and release are the charge time. The tests here use 20 or 40.
        for (int i = 0; i < ticks; i++) {
            Main.tick();
        }
        ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.RELEASE, player.m_146908_(), player.m_146909_()));
    }

    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type, double range) {
        // Collects entities of the given class in the player's bounding box extended by range on
        // each side.
        return player.m_9236_().m_45976_(type, player.m_20191_().m_82400_(range));
    }

    private static boolean toldOnActionBar(ServerPlayer player, String text) {
        // Matches by substring, so the action-bar line may hold other text around the phrase.
        return player.actionBarMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    @Test
    void gearPacketSetsTheStringsGearAndMode() {
        ServerPlayer player = stringHolder(8000);
        setGear(3, 1);
        // Gear and mode land in the off-hand stack's tag, because stringHolder put the string in
        // the off hand.
        assertEquals(3, player.m_21206_().m_41783_().m_128451_("LifeString_Gear"));
        assertEquals(1, player.m_21206_().m_41783_().m_128451_("LifeString_Mode"));
    }

    @Test
    void crowCageFliesPastItsOwnerToAMobAheadAndOnlyOneAtATime() {
        ServerPlayer player = stringHolder(8100);
        // The string moves to the main hand and the off hand is emptied, so the sword is gone and
        // the skill comes from the main-hand string.
        player.m_21008_(InteractionHand.MAIN_HAND, player.m_21206_());
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // A second floor block eight blocks along +z, under where the mob stands.
        player.m_9236_().setBlockAndUpdate(BlockPos.m_274561_(8100, 63, 8008), Blocks.f_50069_.m_49966_());
        Pillager mob = EntityType.f_20513_.m_20615_(player.m_9236_());
        // The mob stands 8 blocks along +z, the way the player faces at yaw 0.
        mob.m_6034_(player.m_20185_(), 64, player.m_20189_() + 8);
        player.m_9236_().m_7967_(mob);
        holdSkillKey(player, 20);
        // Three extra ticks after the release let the cage finish its flight before it is checked.
        Main.tick();
        Main.tick();
        Main.tick();
        List<CrowCageEntity> cages = near(player, CrowCageEntity.class, 40);
        assertEquals(1, cages.size());
        assertEquals(player.m_20148_(), cages.get(0).getOwnerUuid());
        assertFalse(cages.get(0).isFlying());
        // Within one block of the mob's z means the cage went 8 blocks out and did not stay on the
        // player.
        assertEquals(mob.m_20189_(), cages.get(0).m_20189_(), 1.0, "deployed at the mob, not on its owner");

        // A second press while the first cage still exists is refused with an action-bar notice,
        // and the cage count stays at one.
        holdSkillKey(player, 20);
        assertTrue(toldOnActionBar(player, "已有活跃的牢笼"));
        assertEquals(1, near(player, CrowCageEntity.class, 40).size());
        PlayerActions.logOut(player);
    }

    @Test
    void flowerLeafThrowsTheHeldWeaponRecordsItAndArsenalModeThrowsItAgainEmptyHanded() {
        ServerPlayer player = stringHolder(8200);
        // No gear is set here, so this is the string's default gear. The throw takes the iron
        // sword from the main hand.
        holdSkillKey(player, 40);
        ImperialSwordEntity thrown = near(player, ImperialSwordEntity.class, 40).get(0);
        assertTrue(thrown.getToolItem().m_150930_(Items.f_42383_));
        assertTrue(thrown.m_20184_().f_82481_ > 0); // flying the way the player looks
        // The thrown weapon's registry id becomes a key in the arsenal compound of the player's
        // persistent data.
        assertTrue(player.getPersistentData().m_128469_("bridetro.arsenal").m_128441_("minecraft:iron_sword"));

        // The first sword is removed so that get(0) below can only find the second throw.
        thrown.m_146870_();
        // Gear 2 in mode 1 with an empty main hand: the iron sword thrown now can only come from
        // the arsenal record made above.
        setGear(2, 1);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        holdSkillKey(player, 40);
        assertTrue(near(player, ImperialSwordEntity.class, 40).get(0).getToolItem().m_150930_(Items.f_42383_));
    }

    @Test
    void flowerLeafsWeaponIsMeasuredOnTheClientAndHitsAMobInItsPath() {
        ServerPlayer player = stringHolder(8900);
        Mob zombie = EntityType.ZOMBIE.m_20615_(player.m_9236_());
        // The zombie stands six blocks along +z, in the path of a throw made at yaw 0.
        zombie.m_6034_(8900.5, 64, 8006.5);
        zombie.m_21557_(true);
        player.m_9236_().m_7967_(zombie);
        holdSkillKey(player, 40);
        // Five more ticks give the sword time to reach the zombie.
        for (int i = 0; i < 5; i++) {
            Main.tick();
        }
        // the client's copy drew the thrown sword's model and sent its bounds, which the server hits with
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        zombie.m_146870_();
    }

    @Test
    void daggerGearUltimateRaisesHoverSwordsAndCannotOverlap() {
        ServerPlayer player = stringHolder(8300);
        // Each ultimate test sets a gear in mode 0 and calls m_20260_(true) before pressing. The
        // gear picks which ultimate runs.
        setGear(3, 0);
        player.m_20260_(true);
        holdSkillKey(player, 40);
        assertTrue(toldOnActionBar(player, "【万物归弦·碎岩·诛心】"));
        for (int i = 0; i < 5; i++) {
            Main.tick();
        }
        // At least five swords exist after five ticks.
        assertTrue(near(player, ImperialSwordEntity.class, 40).size() >= 5);

        // A second ultimate while the first still runs is refused with a notice.
        holdSkillKey(player, 40);
        assertTrue(toldOnActionBar(player, "已有技能正在运行"));
        PlayerActions.logOut(player); // ends the skill
    }

    @Test
    void mountainGearUltimateCostsFiveHundredExperience() {
        ServerPlayer player = stringHolder(8400);
        setGear(1, 0);
        player.m_20260_(true);
        holdSkillKey(player, 40);
        // With no experience the press is refused, and the refusal is the only message: the
        // skill's name never shows.
        assertTrue(toldOnActionBar(player, "经验不足500"));
        assertFalse(toldOnActionBar(player, "山岳"));

        // 600 experience in and the 500 cost out leaves 100, which is checked below.
        player.m_6756_(600);
        holdSkillKey(player, 40);
        assertTrue(toldOnActionBar(player, "【万物归弦·山岳·镇魂】"));
        assertEquals(100, player.f_36079_);
        Main.tick();
        // One tick after starting, at least one sword entity is already near the player.
        assertFalse(near(player, ImperialSwordEntity.class, 40).isEmpty()); // the giant sword starts to build
        PlayerActions.logOut(player); // ends the skill
    }

    /** A heavy-gear ultimate with 500 experience to pay for it, then 30 ticks of it. */
    private static ServerPlayer ultimate(double x, int gear, String name) {
        ServerPlayer player = stringHolder(x);
        setGear(gear, 0);
        // Exactly 500 experience, so the expected balance of 0 afterwards proves the full price
        // was taken.
        player.m_6756_(500);
        player.m_20260_(true);
        holdSkillKey(player, 40);
        assertTrue(toldOnActionBar(player, name));
        assertEquals(0, player.f_36079_);
        // Thirty ticks give the skill time to place its swords before callers look for them.
        for (int t = 0; t < 30; t++) {
            Main.tick();
        }
        return player;
    }

    @Test
    void mothGearUltimateSpiralsSwordsAroundThePlayer() {
        ServerPlayer player = ultimate(8600, 4, "【万物归弦·沙砾·囚杀】");
        // Searching only 10 blocks out checks that the swords stay close around the player.
        assertFalse(near(player, ImperialSwordEntity.class, 10).isEmpty());
        PlayerActions.logOut(player); // ends the skill
    }

    @Test
    void colossusGearUltimateHangsSwordsHighAbove() {
        // Swords appear on even game ticks: released on an even tick, the rain's first tick has none yet.
        while (TestGame.server().m_129783_().m_46467_() % 2 != 0) {
            Main.tick();
        }
        ServerPlayer player = ultimate(8800, 0, "【万物归弦·巨像·天泣】");
        // Above y 110 is more than 46 blocks over the player standing at 64.
        assertTrue(near(player, ImperialSwordEntity.class, 120).stream().anyMatch(e -> e.m_20186_() > 110));
        PlayerActions.logOut(player); // ends the skill
    }

    @Test
    void doubleJumpOnStandardGearSummonsARideableFlyingSword() {
        ServerPlayer player = stringHolder(8500);
        setGear(2, 0);
        // The player's position comes from its client: up, down and up again within a second.
        for (double y : new double[] {64, 65, 64, 65}) {
            // Only y changes, one tick each. Up, down and up again within four ticks counts as a
            // double jump.
            player.m_6034_(player.m_20185_(), y, player.m_20189_());
            Main.tick();
        }
        // assertInstanceOf fails unless the player rides an ImperialSwordEntity, and it returns
        // the vehicle already cast.
        ImperialSwordEntity sword = assertInstanceOf(ImperialSwordEntity.class, player.m_20202_());
        assertTrue(sword.rideable);
        Main.tick();
        // After one more tick, the rider's z matches the sword's to 1e-9.
        assertEquals(sword.m_20189_(), player.m_20189_(), 1e-9, "the sword carries its rider");
    }
}
