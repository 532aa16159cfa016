// Stand-in for the host (Minecraft 1.20.1 / Forge): outcome of an interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
