// Stand-in for the host (Minecraft 1.20.1 / Forge): where an item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /**
     * Minecraft has more display contexts than these two.
     */
    THIRD_PERSON_RIGHT_HAND,
    FIXED
}
