// Stand-in for the host (Minecraft 1.20.1 / Forge): a fluid kind with its tags.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags = new HashSet<>();

    public Fluid addTag(TagKey<Fluid> tag) {
        tags.add(tag);
        return this;
    }

    public boolean isIn(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
