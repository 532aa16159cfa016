/*
 * Tests the Silent Blade by having the player attack fresh pillagers and measuring the health they
 * lose. A sprinting strike deals 2.5 times the damage and then cools down. A kill brings
 * invisibility and one shadow entity, and night adds half the damage. Landing while able to fly
 * speeds the player's horizontal motion. Each test logs in, runs the world to game time 300 and
 * places its player at its own x near z 5000.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.entity.ShadowEntity;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Job 14: the Silent Blade held in the main hand. */
class SilentBladeTest {
    private static ServerPlayer bladeHolder(double x) {
        ServerPlayer player = TestGame.login();
        // The strike's cooldown counts from game time 0: let the world run its first 15 seconds.
        while (player.m_9236_().m_46467_() < 300) {
            Main.tick();
        }
        player.m_6034_(x, 64, 5000);
        player.m_21008_(InteractionHand.MAIN_HAND, ResonanceSynthesisManager.createArtifactItem("artifact_silent_blade"));
        return player;
    }

    private static Pillager mobNear(ServerPlayer player) {
        Pillager mob = EntityType.f_20513_.m_20615_(player.m_9236_());
        // One block along +x at the player's height, within reach of an attack.
        mob.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(mob);
        return mob;
    }

    /** Health a fresh mob loses to one hit. */
    private static float hit(ServerPlayer player, boolean sprinting) {
        Pillager mob = mobNear(player);
        player.m_6858_(sprinting);
        PlayerActions.attack(player, mob);
        // Max minus current health. Each call spawns a new mob, so earlier hits never add in.
        return mob.m_21233_() - mob.m_21223_();
    }

    private static boolean told(ServerPlayer player, String text) {
        return player.receivedMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    @Test
    void sprintingStrikeDealsTwoAndAHalfTimesTheDamageThenCoolsDown() {
        ServerPlayer player = bladeHolder(5000);
        float plain = hit(player, false);
        assertTrue(plain > 0);
        // The sprinting hit must be 2.5 times the plain one; a plain hit of 4 would give 10.
        assertEquals(plain * 2.5f, hit(player, true), 1e-3);
        assertTrue(told(player, "暗杀突刺！"));

        // A second strike at once is still cooling down: plain damage and the time left.
        assertEquals(plain, hit(player, true), 1e-3);
        // The reply says 15 seconds remain right after the strike, so no whole second of the
        // cooldown has passed yet.
        assertTrue(told(player, "暗杀突刺冷却中，剩余 15 秒"));
    }

    @Test
    void killGivesInvisibilityAndAShadow() {
        ServerPlayer player = bladeHolder(5100);
        Pillager mob = mobNear(player);
        // Health 0.5 makes sure the single hit kills.
        mob.m_21153_(0.5f);
        PlayerActions.attack(player, mob);

        assertFalse(mob.m_6084_());
        assertTrue(player.m_21023_(MobEffects.f_19609_));
        // The 20-block box around (5100, 64, 5000) must hold exactly one shadow.
        assertEquals(1, player.m_9236_().m_45976_(ShadowEntity.class, new AABB(5090, 54, 4990, 5110, 74, 5010)).size());

        // While invisible, a mob the player has not hurt cannot take them as its target.
        Pillager other = mobNear(player);
        other.m_6710_(player);
        assertNull(other.m_5448_());
    }

    @Test
    void nightHuntAddsHalfTheDamage() {
        ServerPlayer player = bladeHolder(5200);
        // Day time 6000 and 18000 are noon and midnight in the 24000-tick day. The saved time is
        // put back in finally so later tests keep their time.
        long time = player.m_9236_().m_46468_();
        try {
            player.m_9236_().setDayTime(6000);
            float noon = hit(player, false);
            player.m_9236_().setDayTime(18000);
            assertEquals(noon * 1.5f, hit(player, false), 1e-3);
        } finally {
            player.m_9236_().setDayTime(time);
        }
    }

    @Test
    void theStrikeComputesFromTheHeldSwordsAttackDamage() {
        ServerPlayer player = bladeHolder(5300);
        // The blade goes to inventory slot 20 and an iron sword is held. The 2.5 multiplier below
        // shows the strike still applies with the blade out of hand.
        player.m_150109_().m_6836_(20, player.m_21205_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        Main.tick(); // the equipment change brings the sword's +5
        // 6 is 1 base damage plus the sword's 5, and 2.5 times 6 is 15.
        assertEquals(6.0f * 2.5f, hit(player, true), 1e-3);
    }

    @Test
    void landingWhileAbleToFlyPushesTheHolderOn30PercentFaster() {
        ServerPlayer player = bladeHolder(5400);
        player.m_150110_().mayfly = true;
        // Motion 0.2 along x plus 30 percent is 0.26; the landing uses a fall distance of 10.
        player.m_20256_(new Vec3(0.2, 0, 0));
        PlayerActions.land(player, 10.0F);
        assertEquals(0.26, player.m_20184_().f_82479_, 1e-9);
    }
}
