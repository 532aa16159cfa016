/*
 * Registers the shadow and legend-spirit entity types through a deferred register in the bridetro
 * namespace; each builder runs only when Forge fires entity registration.
 */
package com.bridetro.init;

import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.entity.ShadowEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    /**
     * ModEntityTypes keeps a second register on the same entity-type registry and namespace, so no
     * ID may appear in both classes.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "bridetro");

    /**
     * The shadow uses tracking range 16 and update interval 1 with no velocity updates, while the
     * legend spirit below uses range 32 and interval 3.
     */
    public static final RegistryObject<EntityType<ShadowEntity>> SHADOW =
            ENTITY_TYPES.register("shadow", () -> EntityType.Builder.<ShadowEntity>m_20704_(ShadowEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).setTrackingRange(16).setUpdateInterval(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .m_20712_("shadow"));

    public static final RegistryObject<EntityType<LegendSpiritEntity>> LEGEND_SPIRIT =
            ENTITY_TYPES.register("legend_spirit", () -> EntityType.Builder.<LegendSpiritEntity>m_20704_(LegendSpiritEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.5f).setTrackingRange(32).setUpdateInterval(3)
                    .setShouldReceiveVelocityUpdates(false)
                    .m_20712_("legend_spirit"));
}
