// Stand-in for the host (Minecraft 1.20.1 / Forge): a level on the server, ticking its entities.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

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
        return 0;
    }

    public void tick() {
        advanceTime();
        for (Entity entity : getAllEntities()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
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
