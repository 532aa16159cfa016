// Stand-in for the host (Minecraft 1.20.1 / Forge): the client's particles: made by their providers, ticked and drawn until they die.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.fml.ModLoader;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final Tesselator tesselator = new Tesselator();
    private final TextureManager textureManager = new TextureManager();

    /**
     * Makes the particle through the provider registered for its type and keeps it. A type without options of its own
     * is its own options; the game's own providers (vanilla's types, dust, block particles) are not here: none is made.
     */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ClientLevel level, ParticleOptions options, double x, double y, double z,
            double xd, double yd, double zd) {
        RegisterParticleProvidersEvent registered = ModLoader.posted(RegisterParticleProvidersEvent.class);
        ParticleProvider<ParticleOptions> provider = registered == null ? null
                : (ParticleProvider<ParticleOptions>) registered.getProviders().get(options);
        Particle particle = provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            // No cap here; the game keeps at most 16384 particles per render type.
            particles.add(particle);
        }
        return particle;
    }

    /** One client tick: each particle ticks (those made meanwhile wait for the next tick); the dead ones go. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Draws the particles, a batch per render type: the type begins it, each particle adds its quad, the type ends it. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle particle : particles) {
            byType.computeIfAbsent(particle.m_7556_(), type -> new ArrayList<>()).add(particle);
        }
        byType.forEach((type, batch) -> {
            type.m_6505_(tesselator.builder(), textureManager);
            for (Particle particle : batch) {
                particle.render(tesselator.builder(), camera, partialTick);
            }
            type.m_6294_(tesselator);
        });
    }

    /** The living particles, for a run to read. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }
}
