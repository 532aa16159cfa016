// Stand-in for the host (Minecraft 1.20.1 / Forge): the vanilla ore placed features, each with its count or rarity step.
package net.minecraft.data.worldgen.placement;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;

public class OrePlacements {
    /** The overworld's and the nether's ores (the spread, height and biome steps are not modelled). */
    public static void bootstrap(Registry<PlacedFeature> registry) {
        // Only ore placements are registered here; the game's bootstrap also registers the dirt,
        // gravel, stone variety, tuff, infested, magma, soul sand and blackstone placements.
        count(registry, "ore_coal_upper", 30);
        count(registry, "ore_coal_lower", 20);
        count(registry, "ore_iron_upper", 90);
        count(registry, "ore_iron_middle", 10);
        count(registry, "ore_iron_small", 10);
        count(registry, "ore_gold_extra", 50);
        count(registry, "ore_gold", 4);
        register(registry, "ore_gold_lower", List.of(new CountPlacement(new UniformInt(0, 1))));
        count(registry, "ore_redstone", 4);
        count(registry, "ore_redstone_lower", 8);
        count(registry, "ore_diamond", 7);
        register(registry, "ore_diamond_large", List.of(new RarityFilter(9)));
        count(registry, "ore_diamond_buried", 4);
        count(registry, "ore_lapis", 2);
        count(registry, "ore_lapis_buried", 4);
        count(registry, "ore_emerald", 100);
        count(registry, "ore_copper", 16);
        count(registry, "ore_copper_large", 16);
        count(registry, "ore_gold_nether", 10);
        count(registry, "ore_quartz_nether", 16);
        count(registry, "ore_gold_deltas", 20);
        count(registry, "ore_quartz_deltas", 32);
        register(registry, "ore_ancient_debris_large", List.of());
        register(registry, "ore_debris_small", List.of());
    }

    private static void count(Registry<PlacedFeature> registry, String id, int count) {
        register(registry, id, List.of(new CountPlacement(new ConstantInt(count))));
    }

    private static void register(Registry<PlacedFeature> registry, String id, List<PlacementModifier> placement) {
        registry.register(new ResourceLocation("minecraft", id), new PlacedFeature(placement));
    }
}
