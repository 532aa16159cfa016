/*
 * Registers fourteen simple particle types in the bridetro namespace and, on the client only,
 * binds each one to a sprite-set provider from ModParticleTypes. The types are registered through
 * the PARTICLES deferred register. The nested ClientRegistration class is picked up on the mod bus
 * only on the client, so the provider classes are not referenced on a dedicated server. The
 * providers are attached after the types exist, because each line calls get() on its
 * RegistryObject.
 */
package com.bridetro.init;

import com.bridetro.client.particle.ModParticleTypes;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "bridetro", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModParticles {
    /**
     * Like the other deferred registers in this package, it takes effect only once its register
     * method is called with the mod event bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "bridetro");

    /**
     * Every type here is built with the same false flag and carries no extra data, so spawning one
     * needs only the type, a position and a velocity.
     */
    public static final RegistryObject<SimpleParticleType> PURPLE_ENERGY_RING =
            PARTICLES.register("purple_energy_ring", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> BLACK_SPORE =
            PARTICLES.register("black_spore", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> JUDGMENT_RUNE =
            PARTICLES.register("judgment_rune", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SCULK_PULSE =
            PARTICLES.register("sculk_pulse", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SCULK_BLUE_WAVE =
            PARTICLES.register("sculk_blue_wave", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> STONE_DEBRIS =
            PARTICLES.register("stone_debris", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> GOLD_DEBRIS =
            PARTICLES.register("gold_debris", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> GOLD_CRACK =
            PARTICLES.register("gold_crack", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> DARK_SMOKE =
            PARTICLES.register("dark_smoke", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLACK_FOG =
            PARTICLES.register("black_fog", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> GOLDEN_SILK =
            PARTICLES.register("golden_silk", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> STAR_TAIL =
            PARTICLES.register("star_tail", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> GOLDEN_STARS =
            PARTICLES.register("golden_stars", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> GENERIC_GLOW =
            PARTICLES.register("generic_glow", () -> new SimpleParticleType(false));

    @Mod.EventBusSubscriber(modid = "bridetro", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientRegistration {
        @SubscribeEvent
        public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
            // registerSpriteSet gives each provider the sprites loaded for the same particle ID,
            // so a particle definition file with that name must exist in the mod's assets.
            event.registerSpriteSet(PURPLE_ENERGY_RING.get(), ModParticleTypes.PurpleEnergyRingParticle.Provider::new);
            event.registerSpriteSet(BLACK_SPORE.get(), ModParticleTypes.BlackSporeParticle.Provider::new);
            event.registerSpriteSet(JUDGMENT_RUNE.get(), ModParticleTypes.JudgmentRuneParticle.Provider::new);
            event.registerSpriteSet(SCULK_PULSE.get(), ModParticleTypes.SculkPulseParticle.Provider::new);
            event.registerSpriteSet(SCULK_BLUE_WAVE.get(), ModParticleTypes.SculkBlueWaveParticle.Provider::new);
            event.registerSpriteSet(STONE_DEBRIS.get(), ModParticleTypes.StoneDebrisParticle.Provider::new);
            event.registerSpriteSet(GOLD_DEBRIS.get(), ModParticleTypes.GoldDebrisParticle.Provider::new);
            event.registerSpriteSet(GOLD_CRACK.get(), ModParticleTypes.GoldCrackParticle.Provider::new);
            event.registerSpriteSet(DARK_SMOKE.get(), ModParticleTypes.DarkSmokeParticle.Provider::new);
            event.registerSpriteSet(BLACK_FOG.get(), ModParticleTypes.BlackFogParticle.Provider::new);
            event.registerSpriteSet(GOLDEN_SILK.get(), ModParticleTypes.GoldenSilkParticle.Provider::new);
            event.registerSpriteSet(STAR_TAIL.get(), ModParticleTypes.StarTailParticle.Provider::new);
            event.registerSpriteSet(GOLDEN_STARS.get(), ModParticleTypes.GoldenStarsParticle.Provider::new);
            event.registerSpriteSet(GENERIC_GLOW.get(), ModParticleTypes.GenericGlowParticle.Provider::new);
        }
    }
}
