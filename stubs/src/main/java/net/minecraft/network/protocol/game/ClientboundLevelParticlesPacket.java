// Stand-in for the host (Minecraft 1.20.1 / Forge): server tells a client to show particles.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike Minecraft's packet, there is no buffer read or write: the values only travel as these
 * public fields.
 */
public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    public final ParticleOptions particle;
    public final boolean overrideLimiter;
    public final double x;
    public final double y;
    public final double z;
    public final float xDist;
    public final float yDist;
    public final float zDist;
    public final float maxSpeed;
    public final int count;

    public ClientboundLevelParticlesPacket(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z,
                                           float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.overrideLimiter = overrideLimiter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
    }
}
