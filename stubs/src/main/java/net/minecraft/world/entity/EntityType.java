// Stand-in for the host (Minecraft 1.20.1 / Forge): a kind of entity: factory, size, category, name.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Pillager> f_20513_ = vanilla("pillager", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * Like several types here, evoker builds a plain Monster rather than its own vanilla class.
     */
    public static final EntityType<Monster> f_20568_ = vanilla("evoker", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ElderGuardian> f_20563_ = vanilla("elder_guardian", ElderGuardian::new, MobCategory.MONSTER, 1.9975F, 1.9975F);
    public static final EntityType<Monster> f_20453_ = vanilla("ghast", Monster::new, MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<Monster> f_20551_ = vanilla("blaze", Monster::new, MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<Monster> f_20497_ = vanilla("wither_skeleton", Monster::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Monster> f_20521_ = vanilla("shulker", Monster::new, MobCategory.MONSTER, 1.0F, 1.0F);
    public static final EntityType<Phantom> f_20509_ = vanilla("phantom", Phantom::new, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Monster> f_20518_ = vanilla("ravager", Monster::new, MobCategory.MONSTER, 1.95F, 2.2F);
    public static final EntityType<EnderDragon> f_20565_ = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<WitherBoss> f_20496_ = vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Monster> f_217015_ = vanilla("warden", Monster::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<EnderMan> ENDERMAN = vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = vanilla("wandering_trader", WanderingTrader::new, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Cat> CAT = vanilla("cat", Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Horse> HORSE = vanilla("horse", Horse::new, MobCategory.CREATURE, 1.3964844F, 1.6F);
    public static final EntityType<Boat> BOAT = vanilla("boat", Boat::new, MobCategory.MISC, 1.375F, 0.5625F);
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F);

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String builtId;
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int clientTrackingRange, int updateInterval, String builtId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.builtId = builtId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        // Every vanilla type gets tracking range 8 and update interval 3, while vanilla sets these
        // per type, such as interval 20 for items.
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20398_(width, height), 8, 3, name);
        return BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("minecraft", name), type);
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }


    public EntityDimensions m_20680_() {
        return dimensions;
    }



    private ResourceLocation key() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.m_7981_(this);
        // An unregistered type falls back to its build id and is not cached; vanilla's defaulted
        // registry would give the pig key here.
        return key != null ? key : new ResourceLocation("minecraft", builtId);
    }

    public String m_20675_() {
        if (descriptionId != null) {
            return descriptionId;
        }
        ResourceLocation key = key();
        String id = "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        if (BuiltInRegistries.ENTITY_TYPE.m_7981_(this) != null) {
            descriptionId = id;
        }
        return id;
    }

    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    public ResourceLocation m_20677_() {
        ResourceLocation key = key();
        return new ResourceLocation(key.m_135827_(), "entities/" + key.m_135815_());
    }

    @Override
    public String toString() {
        return "EntityType{" + builtId + "}";
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20398_(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean velocityUpdates = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20398_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> setTrackingRange(int range) {
            return m_20702_(range);
        }

        public Builder<T> setUpdateInterval(int interval) {
            return m_20717_(interval);
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            // The flag is kept but never reaches the built type, unlike Forge's builder.
            this.velocityUpdates = value;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            // Vanilla's build also takes fire immunity, spawn rules and feature flags, which this
            // builder lacks.
            return new EntityType<>(factory, category, dimensions, clientTrackingRange, updateInterval, id);
        }
    }
}
