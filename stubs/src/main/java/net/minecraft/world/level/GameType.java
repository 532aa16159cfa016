// Stand-in for the host (Minecraft 1.20.1 / Forge): a player's game mode.
package net.minecraft.world.level;

/**
 * Spectator only; the game also has survival, creative and adventure.
 */
public enum GameType {
    SPECTATOR
}
