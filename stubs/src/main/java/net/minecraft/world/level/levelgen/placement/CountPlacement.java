// Stand-in for the host (Minecraft 1.20.1 / Forge): places a feature a number of times.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.util.valueproviders.IntProvider;

public class CountPlacement extends PlacementModifier {
    private final IntProvider f_182400_;

    public CountPlacement(IntProvider count) {
        this.f_182400_ = count;
    }
}
