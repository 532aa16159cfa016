// Stand-in for the host (Minecraft 1.20.1 / Forge): which arm is the main one.
package net.minecraft.world.entity;

public enum HumanoidArm {
    /**
     * The game's enum also has LEFT.
     */
    RIGHT
}
