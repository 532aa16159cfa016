// Stand-in for the host (Minecraft 1.20.1 / Forge): a unit of mob behaviour (kept, not run).
package net.minecraft.world.entity.ai.goal;

/**
 * Declares no methods, unlike the game's Goal.
 */
public abstract class Goal {
}
