// Stand-in for the host (Minecraft 1.20.1 / Forge): the biome keys the mod names, with their biomes.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

public class Biomes {
    private static final Map<ResourceKey<Biome>, Biome> BIOMES = new HashMap<>();

    /**
     * In this stub only the biomes given tags on these lines carry any; in Minecraft, biome tag
     * membership is loaded from data-pack tag files.
     */
    public static final ResourceKey<Biome> f_48202_ = register("plains");
    public static final ResourceKey<Biome> f_48225_ = register("deep_ocean", BiomeTags.f_207603_);
    public static final ResourceKey<Biome> f_48174_ = register("ocean", BiomeTags.f_207603_);
    public static final ResourceKey<Biome> f_48203_ = register("desert");
    public static final ResourceKey<Biome> f_48222_ = register("jungle", BiomeTags.f_207610_);
    public static final ResourceKey<Biome> f_186761_ = register("snowy_plains");
    public static final ResourceKey<Biome> f_48152_ = register("snowy_taiga");

    @SafeVarargs
    public static ResourceKey<Biome> register(String path, TagKey<Biome>... tags) {
        ResourceKey<Biome> key = ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "worldgen/biome")),
                new ResourceLocation("minecraft", path));
        Biome biome = new Biome();
        for (TagKey<Biome> tag : tags) {
            biome.addTag(tag);
        }
        BIOMES.put(key, biome);
        return key;
    }

    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        // A key not registered above gets a fresh biome with no tags, so every tag check on its
        // holder is false.
        Biome biome = BIOMES.computeIfAbsent(key, k -> new Biome());
        return new Holder<>() {
            @Override
            public Biome value() {
                return biome;
            }

            @Override
            public Optional<ResourceKey<Biome>> m_203543_() {
                return Optional.of(key);
            }

            @Override
            public boolean m_203656_(TagKey<Biome> tag) {
                return biome.isIn(tag);
            }
        };
    }
}
