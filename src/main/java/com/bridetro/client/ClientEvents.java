/*
 * Watches each client tick for story or compendium data and opens the matching screen, and turns
 * the skill key into PRESS and RELEASE packets for the server. The bound key is polled through
 * GLFW rather than through key events. wasKeyDown marks press and release edges, and pressSent
 * records whether a RELEASE is owed if a screen or a missing player interrupts the hold. When a
 * PRESS goes out with a life-string item in either hand, the start tick is stored, and
 * getClientChargeTicks turns it into the elapsed count that the charge bar in ClientSetup draws.
 */
package com.bridetro.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.bridetro.client.screen.LifeStringGearScreen;
import com.bridetro.client.screen.StoryCompendiumScreen;
import com.bridetro.client.screen.StoryDialogueScreen;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ResonanceRecallPacket;
import com.bridetro.network.SkillActivatePacket;
import com.bridetro.story.LifeStringPool;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class ClientEvents {
    /**
     * Latch that opens the dialogue screen once per active story instead of on every tick; it is
     * cleared when the story ends or by resetScreenOpened.
     */
    private static boolean screenOpened = false;
    private static boolean compendiumScreenOpened = false;
    private static boolean wasKeyDown = false;
    private static boolean pressSent = false;
    
    /**
     * World tick value from m_46467_ at the moment charging began; 0 means no charge is in
     * progress.
     */
    private static long clientChargeStartTick = 0;
    
    public static int getClientChargeTicks() {
        if (clientChargeStartTick <= 0) return 0;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return 0;
        long now = mc.f_91073_.m_46467_();
        // Elapsed ticks since the stored start: a start of 1000 with now at 1025 gives 25. A now
        // value earlier than the start clamps to 0.
        int ticks = (int)(now - clientChargeStartTick);
        return (ticks >= 0) ? ticks : 0;
    }
    
    public static void onClientStartCharging() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            clientChargeStartTick = mc.f_91073_.m_46467_();
        }
    }
    
    public static void onClientStopCharging() {
        clientChargeStartTick = 0;
    }
    
    /** 潜行空手右键：空手不会发出右键物品，改由 ResonanceRecallPacket 请服务端回收法阵 */
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // Only the MAIN_HAND event sends, so a click that raises the event for both hands yields a
        // single ResonanceRecallPacket.
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity().m_6047_()) {
            ModNetwork.CHANNEL.sendToServer(new ResonanceRecallPacket());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs on the END phase only, so all of this happens once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.m_91087_();
        
        if (ClientStoryData.hasActiveStory() && !screenOpened && mc.f_91080_ == null) {
            mc.m_91152_(new StoryDialogueScreen());
            screenOpened = true;
        }
        
        if (!ClientStoryData.hasActiveStory()) {
            screenOpened = false;
        }
        
        if (ClientCompendiumData.hasPages() && !compendiumScreenOpened && mc.f_91080_ == null) {
            mc.m_91152_(new StoryCompendiumScreen());
            compendiumScreenOpened = true;
        }
        if (!ClientCompendiumData.hasPages()) {
            compendiumScreenOpened = false;
        }
        // If the compendium screen was closed or replaced while pages remain, the latch drops and
        // the next tick with no screen open reopens it. The screen keeps coming back until the
        // pages are cleared.
        if (compendiumScreenOpened && !(mc.f_91080_ instanceof StoryCompendiumScreen)) {
            compendiumScreenOpened = false;
        }
        
        // With no player, or with any screen open, the key counts as released. A RELEASE goes out
        // only if a PRESS did, and both flags reset, so a key still held when the screen closes
        // counts as a fresh press.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            if (wasKeyDown) {
                onClientStopCharging();
                if (pressSent && mc.f_91074_ != null) {
                    ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.RELEASE, mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_()));
                }
            }
            pressSent = false;
            wasKeyDown = false;
            return;
        }
        
        long window = mc.m_91268_().m_85439_();
        // Reads whatever the binding is currently set to, so a rebind to a keyboard key or to
        // another mouse button is polled through the matching GLFW call.
        int keyCode = ClientSetup.KEY_SKILL.getKey().m_84873_();
        boolean isMouse = ClientSetup.KEY_SKILL.getKey().m_84868_() == InputConstants.Type.MOUSE;
        boolean keyDown;
        if (isMouse) {
            keyDown = GLFW.glfwGetMouseButton(window, keyCode) == GLFW.GLFW_PRESS;
        } else {
            keyDown = GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
        }
        
        if (keyDown && !wasKeyDown) {
            wasKeyDown = true;
            
            // With a life-string item in the main hand and m_6047_ true, the gear screen opens
            // instead of a PRESS being sent. pressSent stays false, so if the next tick finds a
            // screen open, no RELEASE is sent.
            if (LifeStringPool.isLifeStringItem(mc.f_91074_.m_21205_()) && mc.f_91074_.m_6047_()) {
                mc.m_91152_(new LifeStringGearScreen(mc.f_91074_, mc.f_91074_.m_21205_()));
            } else {
                ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.PRESS, mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_()));
                pressSent = true;
                
                // Local charge timing starts only when a life-string item is in either hand, so
                // the HUD bar stays hidden for other skill presses.
                if (LifeStringPool.isLifeStringItem(mc.f_91074_.m_21205_()) || LifeStringPool.isLifeStringItem(mc.f_91074_.m_21206_())) {
                    onClientStartCharging();
                }
            }
        } else if (!keyDown && wasKeyDown) {
            // On the release edge the local charge stops before the server is told, so the bar
            // disappears on the same tick the RELEASE goes out.
            wasKeyDown = false;
            pressSent = false;
            
            onClientStopCharging();
            
            ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.RELEASE, mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_()));
        }
    }
    
    /**
     * Lets both screens open again on a later tick if their data is still present and no other
     * screen is showing.
     */
    public static void resetScreenOpened() {
        screenOpened = false;
        compendiumScreenOpened = false;
    }
}
