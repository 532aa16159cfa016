// Stand-in for the host (Minecraft 1.20.1 / Forge): sound volume categories.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
