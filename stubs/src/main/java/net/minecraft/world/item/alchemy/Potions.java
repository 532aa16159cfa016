// Stand-in for the host (Minecraft 1.20.1 / Forge): the potion kinds the mod names, registered under their ids.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two kinds here; the game registers many more.
 */
public class Potions {
    public static final Potion EMPTY = register("empty");
    public static final Potion f_43596_ = register("slow_falling");

    public static Potion register(String id) {
        return BuiltInRegistries.f_256980_.register(new ResourceLocation("minecraft", id), new Potion(id));
    }
}
