// Stand-in for the host (Minecraft 1.20.1 / Forge): a player's abilities (instant build, flying).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
    public boolean mayfly;
}
