// Stand-in for the host (Minecraft 1.20.1 / Forge): tooltip detail setting.
package net.minecraft.world.item;

/**
 * Empty here; the game's flag tells whether advanced tooltips are shown.
 */
public interface TooltipFlag {
}
