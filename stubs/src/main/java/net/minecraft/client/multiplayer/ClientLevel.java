// Stand-in for the host (Minecraft 1.20.1 / Forge): the client's copy of a level, with the server's entities and particles.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    /** How far (horizontally) from the client's player the server's entities are tracked: a view distance of 10 chunks. */
    private static final double TRACKING_RANGE = 160.0;

    /** Each tracked server entity and its client copy. */
    private final Map<Entity, Entity> copies = new LinkedHashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /**
     * The game's entity tracking for the client's player (whose own copy is its LocalPlayer): each server entity nearby
     * gets a client copy made by its type (another player: a RemotePlayer) with the same id and UUID, kept in step each
     * tick (position, rotation, motion, the synched data that changed) and removed when the server's is gone.
     */
    public void track(Level server, Player viewer) {
        Set<Entity> seen = new LinkedHashSet<>();
        for (Entity entity : server.getAllEntities()) {
            double dx = entity.m_20185_() - viewer.m_20185_();
            double dz = entity.m_20189_() - viewer.m_20189_();
            if (!entity.m_20148_().equals(viewer.m_20148_()) && dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE) {
                seen.add(entity);
            }
        }
        copies.entrySet().removeIf(tracked -> {
            if (seen.contains(tracked.getKey())) {
                return false;
            }
            tracked.getValue().m_146870_();
            removeEntity(tracked.getValue());
            return true;
        });
        for (Entity entity : seen) {
            Entity copy = copies.get(entity);
            boolean spawned = copy == null;
            if (spawned) {
                copy = entity instanceof Player player ? new RemotePlayer(this, player.m_7755_().getString())
                        : entity.m_6095_().m_20615_(this);
                if (copy == null) {
                    continue;
                }
                copy.setId(entity.m_19879_());
                copy.m_20084_(entity.m_20148_());
            }
            copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            copy.m_146922_(entity.m_146908_());
            copy.m_146926_(entity.m_146909_());
            copy.m_20256_(entity.m_20184_());
            entity.f_19804_.sendTo(copy.f_19804_, spawned);
            if (spawned) {
                copies.put(entity, copy);
                m_7967_(copy);
            }
        }
    }

    /** The server's particle packet, as the client handles it: the particles spread and sped by the packet's values. */
    public void handleParticles(ClientboundLevelParticlesPacket packet) {
        if (packet.count == 0) {
            m_6493_(packet.particle, packet.overrideLimiter, packet.x, packet.y, packet.z, packet.maxSpeed * packet.xDist,
                    packet.maxSpeed * packet.yDist, packet.maxSpeed * packet.zDist);
            return;
        }
        for (int i = 0; i < packet.count; i++) {
            m_6493_(packet.particle, packet.overrideLimiter, packet.x + f_46441_.m_188583_() * packet.xDist,
                    packet.y + f_46441_.m_188583_() * packet.yDist, packet.z + f_46441_.m_188583_() * packet.zDist,
                    f_46441_.m_188583_() * packet.maxSpeed, f_46441_.m_188583_() * packet.maxSpeed,
                    f_46441_.m_188583_() * packet.maxSpeed);
        }
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Passes false where the game passes the particle type's override-limiter flag.
        m_6493_(options, false, x, y, z, xd, yd, zd);
    }

    /** A particle made by the particle engine; farther than 32 blocks from the camera only if it must always show. */
    public void m_6493_(ParticleOptions options, boolean alwaysRender, double x, double y, double z,
                        double xd, double yd, double zd) {
        Minecraft mc = Minecraft.m_91087_();
        // Keeps every particle within 32 blocks; the game also drops particles by the player's
        // particle setting.
        if (alwaysRender || mc.f_91063_.m_109153_().m_90583_().m_82557_(new Vec3(x, y, z)) <= 32.0 * 32.0) {
            mc.particleEngine().createParticle(this, options, x, y, z, xd, yd, zd);
        }
    }
}
