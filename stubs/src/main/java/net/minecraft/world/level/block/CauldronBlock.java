// Stand-in for the host (Minecraft 1.20.1 / Forge): an empty cauldron.
package net.minecraft.world.level.block;

/**
 * Right-click passes here, unlike Minecraft's cauldron, which takes buckets.
 */
public class CauldronBlock extends Block {
}
