// Stand-in for the host (Minecraft 1.20.1 / Forge): one laid-out line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
}
