// Stand-in for the host (Minecraft 1.20.1 / Forge): the game's fixed registries, filled as objects register.
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<Block> f_256975_ = add(Registries.f_256747_, () -> Blocks.f_50016_);
    public static final Registry<Item> f_257033_ = add(key("item"), () -> Items.f_41852_);
    /**
     * Built with no default here, so an unknown id gives null; in the game the potion and entity
     * type registries are defaulted and give their default entry.
     */
    public static final Registry<Potion> f_256980_ = add(key("potion"), null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(key("entity_type"), null);
    public static final Registry<Attribute> ATTRIBUTE = add(key("attribute"), null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(key("particle_type"), null);
    public static final Registry<Enchantment> ENCHANTMENT = add(key("enchantment"), null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.f_279569_, null);

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", name));
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, Supplier<T> defaultValue) {
        Registry<T> registry = new Registry<>(key, defaultValue);
        ALL.put(key, registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.get(key);
    }

    public static Collection<Registry<?>> all() {
        return Collections.unmodifiableCollection(ALL.values());
    }
}
