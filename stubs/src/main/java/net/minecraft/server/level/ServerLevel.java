// Stand-in for the host (Minecraft 1.20.1 / Forge): a level on the server, ticking its entities and sending particles.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraftforge.network.NetworkRegistry;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public Entity m_8791_(UUID uuid) {
        return getEntityByUUID(uuid);
    }

    public void m_47205_(Entity entity) {
        m_7967_(entity);
    }

    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double xd, double yd,
            double zd, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(options, false, x, y, z, (float) xd,
                (float) yd, (float) zd, (float) speed, count);
        // sent to each player of this level within 32 blocks; the client's player's packet reaches the client level
        Minecraft mc = Minecraft.m_91087_();
        int sent = 0;
        for (Player player : m_6907_()) {
            if (player.m_20275_(x, y, z) <= 32.0 * 32.0) {
                sent++;
                // Only the client player's copy is applied, directly; the game sends each near
                // player the packet over its connection.
                if (player == NetworkRegistry.getClientPlayer() && mc.f_91073_.m_46472_() == m_46472_()) {
                    mc.f_91073_.handleParticles(packet);
                }
            }
        }
        return sent;
    }

    public void tick() {
        // Only time, entities and furnaces advance; the game's tick also runs weather, chunks,
        // block ticks and all ticking block entities.
        advanceTime();
        for (Entity entity : getAllEntities()) {
            if (!entity.m_213877_() && !entity.m_20159_()) { // a passenger ticks after its vehicle
                entity.m_8119_();
                entity.tickPassengers();
            }
        }
        getAllEntities();
        for (BlockEntity blockEntity : getBlockEntities()) {
            if (blockEntity instanceof FurnaceBlockEntity furnace) {
                furnace.serverTick(this);
            }
        }
    }
}
