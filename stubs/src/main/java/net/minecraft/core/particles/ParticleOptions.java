// Stand-in for the host (Minecraft 1.20.1 / Forge): what a particle spawn carries.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
