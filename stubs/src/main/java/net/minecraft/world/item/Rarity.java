// Stand-in for the host (Minecraft 1.20.1 / Forge): how rare an item is.
package net.minecraft.world.item;

/**
 * No text colour here, unlike the game's rarities.
 */
public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
