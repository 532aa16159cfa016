/*
 * Checks the End Scales artifact held in the main hand. It covers an aura on nearby hostile mobs,
 * damage that is cut and partly reflected when the holder is hit, endermen that turn on attackers
 * instead of the holder, and no knockback with a further damage cut while crouching. holder logs
 * in a player at its own x on z 1500, with or without the artifact. mob spawns AI-less mobs at an
 * x offset from the player.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Job 11: the End Scales (EndScalesPool) for a player holding the artifact. */
class EndScalesTest {
    private static ServerPlayer holder(int x, boolean withScales) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x, 64, 1500);
        if (withScales) {
            player.m_21008_(InteractionHand.MAIN_HAND, ResonanceSynthesisManager.createArtifactItem("artifact_end_scales"));
        }
        return player;
    }

    /** A mob standing still (no AI) near the player. */
    private static <T extends Mob> T mob(ServerPlayer near, EntityType<T> type, double dx) {
        T mob = type.m_20615_(near.m_9236_());
        mob.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_());
        // Without AI the mob keeps the place and target the test gives it, so the asserts see only
        // what the artifact changed.
        mob.m_21557_(true);
        near.m_9236_().m_7967_(mob);
        return mob;
    }

    @Test
    void dragonAuraSlowsAndWeakensHostilesWithinEightBlocks() {
        ServerPlayer player = holder(0, true);
        Mob near = mob(player, EntityType.ZOMBIE, 5);
        Mob far = mob(player, EntityType.ZOMBIE, 12);
        // One tick lets the aura apply. The far zombie, 12 blocks off and outside the 8-block
        // range, is the unchanged baseline: the near one must have 0.8 of its speed and 0.85 of
        // its attack.
        Main.tick();
        assertEquals(far.m_21133_(Attributes.f_22279_) * 0.8, near.m_21133_(Attributes.f_22279_), 1e-9);
        assertEquals(far.m_21133_(Attributes.f_22281_) * 0.85, near.m_21133_(Attributes.f_22281_), 1e-9);

        // Moving the near zombie out to 12 blocks and ticking once must bring its speed back to
        // the baseline.
        near.m_6034_(player.m_20185_() + 12, player.m_20186_(), player.m_20189_());
        Main.tick();
        assertEquals(far.m_21133_(Attributes.f_22279_), near.m_21133_(Attributes.f_22279_), 1e-9, "leaving the aura lifts it");
    }

    @Test
    void beingHitReflectsHalfAndEndermenTurnOnTheAttacker() {
        ServerPlayer player = holder(40, true);
        Mob zombie = mob(player, EntityType.ZOMBIE, 2);
        Mob enderman = mob(player, EntityType.ENDERMAN, -10);
        float health = player.m_21223_();

        // 8 damage less 25% is 6 taken; half of that, 3, goes back to the zombie.
        player.m_6469_(player.m_269291_().mobAttack(zombie), 8.0F);
        assertEquals(health - 6.0F, player.m_21223_(), 1e-4, "the scales take 25% off");
        assertEquals(zombie.m_21233_() - 3.0F, zombie.m_21223_(), 1e-4, "half the damage taken goes back");
        // The enderman 10 blocks away ends up targeting the zombie that hit the holder.
        assertSame(zombie, enderman.m_5448_());
    }

    @Test
    void endermenIgnoreTheHolderAndJoinTheHoldersAttack() {
        // A player without the scales is the control case for normal enderman targeting.
        ServerPlayer plain = holder(80, false);
        Mob enderman = mob(plain, EntityType.ENDERMAN, 3);
        enderman.m_6710_(plain);
        assertSame(plain, enderman.m_5448_(), "without the scales the enderman targets the player");

        ServerPlayer player = holder(120, true);
        Mob guard = mob(player, EntityType.ENDERMAN, 3);
        guard.m_6710_(player);
        // Targeting the holder is refused, so the enderman is left with no target.
        assertNull(guard.m_5448_());

        Mob zombie = mob(player, EntityType.ZOMBIE, -3);
        PlayerActions.attack(player, zombie);
        // When the holder attacks a zombie, the enderman joins by taking that zombie as its
        // target.
        assertSame(zombie, guard.m_5448_());
    }

    @Test
    void crouchingHolderTakesNoKnockbackAndLessDamage() {
        ServerPlayer player = holder(160, true);
        player.knockback(0.4, 1, 0);
        assertTrue(player.m_20184_().m_82556_() > 0, "standing, the hit pushes");

        // Motion is zeroed first, so any motion left after the crouching hit would have come from
        // that hit.
        player.m_20256_(Vec3.f_82478_);
        player.m_20260_(true);
        player.knockback(0.4, 1, 0);
        assertEquals(Vec3.f_82478_, player.m_20184_());

        float health = player.m_21223_();
        player.m_6469_(player.m_269291_().m_269425_(), 8.0F);
        // 8 × 0.75 × 0.9 = 5.4: the scales take 25% and crouching takes a further 10%.
        assertEquals(health - 8.0F * 0.75F * 0.9F, player.m_21223_(), 1e-4);
    }
}
