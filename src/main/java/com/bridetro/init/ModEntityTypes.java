/*
 * Registers four more entity types, all in MobCategory.MISC, on a separate deferred register in
 * the bridetro namespace. Each supplier builds its type only when Forge fires entity registration,
 * and the public RegistryObject fields give access to the types afterwards.
 */
package com.bridetro.init;

import com.bridetro.entity.CrowCageEntity;
import com.bridetro.entity.PaperPlaneEntity;
import com.bridetro.entity.ResonanceArrayEntity;
import com.bridetro.story.LifeStringPool;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntityTypes {
    /**
     * Shares the entity-type registry and namespace with ModEntities.ENTITY_TYPES, so a name used
     * there cannot be reused here.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "bridetro");

    public static final RegistryObject<EntityType<ResonanceArrayEntity>> RESONANCE_ARRAY =
        ENTITY_TYPES.register("resonance_array", () -> EntityType.Builder.<ResonanceArrayEntity>m_20704_(ResonanceArrayEntity::new, MobCategory.MISC)
            .m_20699_(12.0f, 3.0f).m_20702_(64).m_20717_(1).m_20712_("resonance_array"));

    /**
     * The entity class is nested in LifeStringPool rather than in the entity package, and the
     * constructor reference ties this type to it.
     */
    public static final RegistryObject<EntityType<LifeStringPool.ImperialSwordEntity>> IMPERIAL_SWORD =
        ENTITY_TYPES.register("imperial_sword", () -> EntityType.Builder.<LifeStringPool.ImperialSwordEntity>m_20704_(LifeStringPool.ImperialSwordEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.5f).m_20702_(256).m_20717_(1).m_20712_("imperial_sword"));

    /**
     * Its builder gets the largest dimensions in this file, 24.0f and 12.0f, with the same 64 and
     * 1 as the array and the paper plane.
     */
    public static final RegistryObject<EntityType<CrowCageEntity>> CROW_CAGE =
        ENTITY_TYPES.register("crow_cage", () -> EntityType.Builder.<CrowCageEntity>m_20704_(CrowCageEntity::new, MobCategory.MISC)
            .m_20699_(24.0f, 12.0f).m_20702_(64).m_20717_(1).m_20712_("crow_cage"));

    public static final RegistryObject<EntityType<PaperPlaneEntity>> PAPER_PLANE =
        ENTITY_TYPES.register("paper_plane", () -> EntityType.Builder.<PaperPlaneEntity>m_20704_(PaperPlaneEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.5f).m_20702_(64).m_20717_(1).m_20712_("paper_plane"));

    public static void onRegisterAttributes(EntityAttributeCreationEvent event) {
    }
}
