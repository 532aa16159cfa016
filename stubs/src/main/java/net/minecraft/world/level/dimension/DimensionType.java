// Stand-in for the host (Minecraft 1.20.1 / Forge): properties of a dimension (whether it has sky light).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_223549_) {
}
