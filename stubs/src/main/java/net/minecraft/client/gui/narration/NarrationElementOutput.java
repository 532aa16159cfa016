// Stand-in for the host (Minecraft 1.20.1 / Forge): narration output (narration is not spoken).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
