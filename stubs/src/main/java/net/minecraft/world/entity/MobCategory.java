// Stand-in for the host (Minecraft 1.20.1 / Forge): groups of entities by spawning kind.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * The game's enum has more categories than these three.
     */
    MONSTER, CREATURE, MISC
}
