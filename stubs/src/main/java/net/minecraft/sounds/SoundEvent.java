// Stand-in for the host (Minecraft 1.20.1 / Forge): a sound that can be played (sound is dropped here).
package net.minecraft.sounds;

public class SoundEvent {
    public SoundEvent() {
    }
}
