// Stand-in for the host (Minecraft 1.20.1 / Forge): the game's start, a client with its integrated server.
package net.minecraft.client.main;

import java.util.ArrayList;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Main {
    private static MinecraftServer server;

    /**
     * args[0] names the mod class; the game's Main parses launch options and runs until quit, this
     * runs 100 ticks.
     */
    public static void main(String[] args) throws ClassNotFoundException {
        start(Class.forName(args[0]));
        login("Player");
        for (int i = 0; i < 100; i++) {
            tick();
        }
        System.out.println("Ran 100 ticks; game time " + server.m_129783_().m_46467_());
    }

    /** Loads the mod as Forge does on a client, then starts the integrated server. */
    public static MinecraftServer start(Class<?> modClass) {
        ModLoader.load(modClass, Dist.CLIENT);
        server = new MinecraftServer();
        ServerLifecycleHooks.handleServerStarted(server);
        Minecraft.m_91087_().f_91073_ = new ClientLevel(Level.f_46428_);
        return server;
    }

    /** Logs a player in: a ServerPlayer (with the data it last left with) on the server and its LocalPlayer on the client. */
    public static ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        server.m_6846_().loadPlayer(player);
        server.m_6846_().addPlayer(player);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        if (mc.f_91074_ != null) {
            mc.f_91073_.removeEntity(mc.f_91074_); // the client now plays the new player; the old one is tracked as another
        }
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, name);
        mc.f_91074_.setId(player.m_19879_());
        mc.f_91073_.m_7967_(mc.f_91074_);
        NetworkRegistry.setClientPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** One game tick: the server's levels, then the client's tick and one drawn frame. */
    public static void tick() {
        server.tickServer();
        Minecraft mc = Minecraft.m_91087_();
        // the client's copy of the level keeps the server's clock and weather (the game's time and weather updates)
        mc.f_91073_.setGameTime(server.m_129783_().m_46467_());
        mc.f_91073_.setDayTime(server.m_129783_().m_46468_());
        mc.f_91073_.setWeather(server.m_129783_().m_46471_(), server.m_129783_().m_46470_());
        ServerPlayer viewer = NetworkRegistry.getClientPlayer();
        if (viewer != null) {
            mc.f_91073_.track(server.getLevel(mc.f_91073_.m_46472_()), viewer);
            viewer.sendSlotChanges(mc.f_91074_);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.tickScreen();
        for (Entity entity : new ArrayList<>(mc.f_91073_.getAllEntities())) {
            entity.m_8119_();
        }
        mc.particleEngine().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (mc.f_91074_ != null) {
            mc.f_91063_.m_109153_().setPosition(mc.f_91074_.m_146892_());
        }
        // the frame: the client level's entities, the particles, the world effects after them, the batches end; the HUD
        PoseStack pose = new PoseStack();
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        // drawn at partial tick 0: the game's lerp of old and current place and yaw gives the old ones
        for (Entity entity : new ArrayList<>(mc.f_91073_.getAllEntities())) {
            // Packed light 0xF000F0 is full block and sky light for every entity; the game's uses
            // each entity's light at its place.
            mc.m_91290_().m_114384_(entity, entity.f_19854_ - camera.f_82479_, entity.f_19855_ - camera.f_82480_,
                    entity.f_19856_ - camera.f_82481_, entity.f_19859_, 0.0F, pose, mc.m_91269_().m_110104_(), 0xF000F0);
        }
        mc.particleEngine().render(mc.f_91063_.m_109153_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                pose, 0.0F, mc.f_91063_.m_109153_()));
        mc.m_91269_().m_110104_().m_109911_();
        mc.gui().render(new GuiGraphics(mc.m_91269_().m_110104_()), 0.0F);
    }
}
