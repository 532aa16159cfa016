// Stand-in for the host (Minecraft 1.20.1 / Forge): the animation of using an item.
package net.minecraft.world.item;

/**
 * Only three of the game's animations; DRINK, BOW and others are absent.
 */
public enum UseAnim {
    NONE,
    EAT,
    BLOCK
}
