/*
 * Tests the wither star artifact held by a server player. Hits plant spores on a mob that hurt it
 * on a 20-tick beat for 100 ticks, and killing a spored mob spreads spores to nearby mobs. The
 * skill key places a 300-tick death sentence that settles the spore damage once more at its end.
 * Mobs are spawned standing still beside the player and time advances through Main.tick. Results
 * are read from mob health, persistent-data tags, chat messages and client particles.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.client.particle.ModParticleTypes;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.SkillActivatePacket;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;

/** Job 12: the Wither Star (WitherHeartPool): spores, infection, death sentence. */
class WitherStarTest {
    private static ServerPlayer holder(int x) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x + 0.5, 64, 1800.5);
        // ResonanceSynthesisManager makes the artifact directly, with no synthesis.
        player.m_21008_(InteractionHand.MAIN_HAND, ResonanceSynthesisManager.createArtifactItem("artifact_wither_star"));
        return player;
    }

    /** A zombie standing still, dx blocks east of the player. */
    private static Mob zombie(ServerPlayer near, double dx) {
        Mob mob = EntityType.ZOMBIE.m_20615_(near.m_9236_());
        mob.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_());
        // The two flags set here keep the zombie from moving, so its distance from the player
        // stays dx.
        mob.m_21557_(true);
        mob.m_20242_(true);
        near.m_9236_().m_7967_(mob);
        return mob;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Main.tick();
        }
    }

    /** Presses the skill key as the client does, looking east (yaw -90) at eye level. */
    private static void pressSkillKey(ServerPlayer player) {
        // The packet is sent as coming from this player, who must first be registered as the
        // client player.
        NetworkRegistry.setClientPlayer(player);
        // zombie() puts mobs east of the player, so this aim is what lets the press find them.
        ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.PRESS, -90.0F, 0.0F));
    }

    private static boolean told(ServerPlayer player, String text) {
        return player.receivedMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    @Test
    void onlyTheStarsLifeStealHealsAndByHalfTheDamage() {
        ServerPlayer bare = TestGame.login();
        bare.m_6034_(160.5, 64, 1800.5);
        bare.m_21153_(10.0F);
        PlayerActions.attack(bare, zombie(bare, 2));
        assertEquals(10.0F, bare.m_21223_(), 1e-4, "no artifact, no life steal");

        ServerPlayer player = holder(200);
        do {
            Main.tick(); // the carried artifact's attributes are applied at the 100-tick inventory check
        } while (player.f_19797_ % 100 != 0);
        player.m_21153_(10.0F);
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        PlayerActions.attack(player, zombie(player, 2));
        // The heal is half the player's attack damage; an attack damage of 4, for example, would
        // raise health from 10 to 12.
        assertEquals(10.0F + damage * 0.5F, player.m_21223_(), 1e-4);
    }

    @Test
    void hitPlantsSporesThatHurtEverySecondUntilTheyRunOut() {
        ServerPlayer player = holder(0);
        Mob zombie = zombie(player, 2);
        ticks(5); // off the zombie's 20-tick beat, so no spore tick falls in the hit's invulnerability
        PlayerActions.attack(player, zombie);
        CompoundTag data = zombie.getPersistentData();
        // Spores last 100 ticks from the hit, and the attacker's UUID is kept as their source.
        assertEquals(player.m_9236_().m_46467_() + 100, data.m_128454_("WitherSporeEndTime"));
        assertEquals(player.m_20148_(), data.m_128342_("WitherSporeSource"));

        float afterHit = zombie.m_21223_();
        ticks(60);
        // 60 ticks hold three 20-tick beats, so three points are lost.
        assertEquals(afterHit - 3.0F, zombie.m_21223_(), 1e-4, "one point a second");
        // By 120 ticks the 100-tick window has closed and its tag is gone, and 40 more ticks
        // change nothing.
        ticks(60);
        assertFalse(data.m_128441_("WitherSporeEndTime"), "the spores run out after 100 ticks");
        float settled = zombie.m_21223_();
        ticks(40);
        assertEquals(settled, zombie.m_21223_());
    }

    @Test
    void sporesStopWhenTheHolderNoLongerCarriesTheStar() {
        ServerPlayer player = holder(40);
        Mob zombie = zombie(player, 2);
        PlayerActions.attack(player, zombie);
        // The star leaves the hand right after the hit; from then on the spores deal nothing, and
        // their tag is cleared within 40 ticks.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        float afterHit = zombie.m_21223_();
        ticks(40);
        assertEquals(afterHit, zombie.m_21223_());
        assertFalse(zombie.getPersistentData().m_128441_("WitherSporeEndTime"));
    }

    @Test
    void killingASporedMobInfectsItsNeighbours() {
        ServerPlayer player = holder(80);
        Mob victim = zombie(player, 2);
        Mob neighbour = zombie(player, 5);
        // The neighbour stands 3 blocks from the victim and the distant one 10 blocks away, so the
        // spread must reach the first and not the second.
        Mob distant = zombie(player, 12);
        PlayerActions.attack(player, victim);
        // With health at 0.5, the second hit kills the victim.
        victim.m_21153_(0.5F);
        ticks(20);
        PlayerActions.attack(player, victim);
        assertFalse(victim.m_6084_());

        // The infected neighbour loses one point, and both the spore source and the chain source
        // name the player.
        assertEquals(neighbour.m_21233_() - 1.0F, neighbour.m_21223_(), 1e-4);
        assertEquals(player.m_20148_(), neighbour.getPersistentData().m_128342_("WitherSporeSource"));
        assertEquals(player.m_20148_(), neighbour.getPersistentData().m_128342_("InfectionChainSource"));
        assertFalse(distant.getPersistentData().m_128441_("WitherSporeEndTime"));
    }

    @Test
    void skillKeyPassesADeathSentenceThatSettlesTheSporeDamage() {
        ServerPlayer player = holder(120);
        Mob zombie = zombie(player, 3);
        ticks(5);
        PlayerActions.attack(player, zombie);
        pressSkillKey(player);
        // now is read in the same tick as the press, so the sentence ends 300 ticks later, the 15
        // seconds the message names.
        long now = player.m_9236_().m_46467_();
        assertEquals(now + 300, zombie.getPersistentData().m_128454_("DeathSentenceEndTime"));
        assertTrue(told(player, "已对目标施加15秒印记"));

        // On cooldown: a second press only says how long is left.
        Mob other = zombie(player, 4);
        // The second press aims the same way but must not mark the new zombie; it only reports the
        // cooldown.
        pressSkillKey(player);
        assertFalse(other.getPersistentData().m_128441_("DeathSentenceEndTime"));
        assertTrue(told(player, "死亡判词冷却中"));

        float afterHit = zombie.m_21223_();
        // 320 ticks run past the 300-tick sentence, so its settlement has happened and its tag is
        // gone.
        ticks(320);
        // Five spore ticks (one point each, a hundredth of max health under the sentence), then the same again at the end.
        assertEquals(afterHit - 10.0F, zombie.m_21223_(), 1e-4);
        assertTrue(told(player, "死亡判词结算：造成 5 真实伤害"));
        assertFalse(zombie.getPersistentData().m_128441_("DeathSentenceEndTime"));
    }

    @Test
    void theDeathSentencesRuneGlowsAroundTheMarkedMobAndItsGlowsFadeOut() {
        ServerPlayer player = holder(240);
        ClientKit.client().m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        Mob zombie = zombie(player, 3);
        ticks(5);
        PlayerActions.attack(player, zombie);
        pressSkillKey(player);
        ticks(110); // the rune forms over 80 ticks, and the first window of spores earns it a circle
        assertTrue(glows() > 0, "glows gather around the rune");
        ticks(330); // the sentence ends at 300 ticks; a glow and its one relay live 60 ticks each
        assertEquals(0, glows());
    }

    private static long glows() {
        // Counts only the mod's generic glow particles alive in the client's particle engine.
        return ClientKit.mc().particleEngine().particles().stream()
                .filter(ModParticleTypes.GenericGlowParticle.class::isInstance).count();
    }
}
