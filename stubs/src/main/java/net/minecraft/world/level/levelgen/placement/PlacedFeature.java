// Stand-in for the host (Minecraft 1.20.1 / Forge): a placed world-generation feature with its placement steps.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;

public record PlacedFeature(List<PlacementModifier> f_191776_) {
}
