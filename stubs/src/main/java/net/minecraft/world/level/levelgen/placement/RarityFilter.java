// Stand-in for the host (Minecraft 1.20.1 / Forge): places a feature once in so many chunks.
package net.minecraft.world.level.levelgen.placement;

public class RarityFilter extends PlacementModifier {
    private final int f_182423_;

    public RarityFilter(int chance) {
        this.f_182423_ = chance;
    }
}
