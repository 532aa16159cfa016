// Stand-in for the host (Minecraft 1.20.1 / Forge): a bed.
package net.minecraft.world.level.block;

/**
 * Right-click passes here; in Minecraft a bed makes the player sleep.
 */
public class BedBlock extends Block {
}
