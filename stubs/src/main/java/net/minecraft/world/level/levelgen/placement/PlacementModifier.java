// Stand-in for the host (Minecraft 1.20.1 / Forge): one placement step of a feature.
package net.minecraft.world.level.levelgen.placement;

public abstract class PlacementModifier {
}
