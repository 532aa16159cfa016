/*
 * Drives the skill binding through the held input state of the window and checks the result on the
 * server player and on the client charge counter. Each test puts a player holding the life-string
 * artifact at its own x coordinate, 100 apart. Input goes in through pressMouseButton or pressKey.
 * Every press is followed by at least one ClientKit.tick before anything is checked. releaseKey
 * runs after each test and is also called inside tests as the release step.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bridetro.client.ClientEvents;
import com.bridetro.client.ClientSetup;
import com.bridetro.client.screen.StoryCompendiumScreen;
import com.bridetro.entity.CrowCageEntity;
import com.bridetro.init.ModItems;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/** Job 18: the skill key on the game window reaches the held artifact's skill on the server. */
class SkillKeyTest {
    /**
     * Only the right mouse button is pressed here, so these tests rely on the skill binding being
     * on that button, which the keyboard test restores when it ends.
     */
    private static void pressKey() {
        ClientKit.mc().m_91268_().pressMouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    @AfterEach
    void releaseKey() {
        ClientKit.mc().m_91268_().releaseMouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Passing null to m_91152_ undoes the screen set in the screen test, where a shown screen
        // held a press back, so it cannot leak into the next test.
        ClientKit.mc().m_91152_(null);
        // One tick lets the release reach the game before the next check or the next test.
        ClientKit.tick(1);
    }

    private static ServerPlayer playerWithLifeString(int x) {
        ServerPlayer player = ClientKit.playerAt(x, 64, 0);
        ClientKit.hold(player, new ItemStack(ModItems.ARTIFACT_LIFE_STRING.get()));
        return player;
    }

    @Test
    void pressChargesAndReleaseCastsTheHeldLifeString() {
        // The tick after the press is enough for the server to store crow_cage as the charge mode.
        ServerPlayer player = playerWithLifeString(3000);
        pressKey();
        ClientKit.tick(1);
        assertEquals("crow_cage", player.getPersistentData().m_128461_("LifeString_ChargeMode"));

        // With the tick above, the key is held 16 ticks in all before release, which here is
        // enough to end in a cast rather than a cancelled charge.
        ClientKit.tick(15);
        releaseKey();
        assertFalse(player.getPersistentData().m_128471_("LifeString_Charging"));
        assertFalse(player.m_9236_().m_45976_(CrowCageEntity.class, player.m_20191_().m_82400_(40)).isEmpty());
    }

    @Test
    void aPressWhileAScreenIsOpenCountsOnlyOnceItCloses() {
        ServerPlayer player = playerWithLifeString(3100);
        // The press happens while m_91152_ holds a screen. Two ticks later charging has not
        // started, and one tick after null is passed it has, so the press is kept rather than
        // dropped and acts once no screen is shown.
        ClientKit.mc().m_91152_(new StoryCompendiumScreen());
        pressKey();
        ClientKit.tick(2);
        assertFalse(player.getPersistentData().m_128471_("LifeString_Charging"));

        ClientKit.mc().m_91152_(null);
        ClientKit.tick(1);
        assertTrue(player.getPersistentData().m_128471_("LifeString_Charging"));
    }

    @Test
    void theClientChargeTimerRunsWhileTheKeyIsHeld() {
        playerWithLifeString(3200);
        pressKey();
        ClientKit.tick(11);
        // The first tick after the press adds nothing to the count: 11 ticks with the key down
        // give 10.
        assertEquals(10, ClientEvents.getClientChargeTicks());
        releaseKey();
        // Releasing resets the count to 0 instead of leaving it at 10.
        assertEquals(0, ClientEvents.getClientChargeTicks());
    }

    @Test
    void aSkillKeyBoundToTheKeyboardChargesWhileTheKeyIsDown() {
        ServerPlayer player = playerWithLifeString(3300);
        // Rebinding to a keyboard key makes pressKey on the window, not the mouse, drive the
        // skill.
        ClientSetup.KEY_SKILL.setKey(new InputConstants.Key(InputConstants.Type.KEYSYM, 82)); // R
        try {
            ClientKit.mc().m_91268_().pressKey(82);
            ClientKit.tick(1);
            assertTrue(player.getPersistentData().m_128471_("LifeString_Charging"));
            // As with the mouse, charging stops within one tick of letting the key go.
            ClientKit.mc().m_91268_().releaseKey(82);
            ClientKit.tick(1);
            assertFalse(player.getPersistentData().m_128471_("LifeString_Charging"));
        } finally {
            ClientKit.mc().m_91268_().releaseKey(82);
            ClientSetup.KEY_SKILL.setKey(new InputConstants.Key(InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT));
        }
    }
}
