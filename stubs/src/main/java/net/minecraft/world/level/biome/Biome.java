// Stand-in for the host (Minecraft 1.20.1 / Forge): a biome and the tags it belongs to.
package net.minecraft.world.level.biome;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Biome {
    private final Set<TagKey<Biome>> tags = new HashSet<>();

    public Biome addTag(TagKey<Biome> tag) {
        tags.add(tag);
        return this;
    }

    public boolean isIn(TagKey<Biome> tag) {
        return tags.contains(tag);
    }
}
