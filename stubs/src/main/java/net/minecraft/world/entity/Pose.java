// Stand-in for the host (Minecraft 1.20.1 / Forge): an entity's body pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING
}
