// Stand-in for the host (Minecraft 1.20.1 / Forge): particle provider registration; providers kept by particle type.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                              Function<SpriteSet, ParticleProvider<T>> factory) {
        // Gives the factory a fixed one-sprite set, unlike Forge, whose set is filled from the
        // particle's textures on resource load.
        SpriteSet sprites = new SpriteSet(List.of(new TextureAtlasSprite(new SpriteContents(null), 0.0f, 1.0f, 0.0f, 1.0f)));
        providers.put(type, factory.apply(sprites));
    }

    public Map<ParticleType<?>, ParticleProvider<?>> getProviders() {
        return providers;
    }
}
