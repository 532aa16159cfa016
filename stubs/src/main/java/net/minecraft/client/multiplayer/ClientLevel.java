// Stand-in for the host (Minecraft 1.20.1 / Forge): the client's copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void m_6493_(ParticleOptions options, boolean alwaysRender, double x, double y, double z,
                        double xd, double yd, double zd) {
        m_7106_(options, x, y, z, xd, yd, zd);
    }
}
