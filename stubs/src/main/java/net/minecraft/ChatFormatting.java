// Stand-in for the host (Minecraft 1.20.1 / Forge): chat colours and formats with their § codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5', true),
    GOLD('6', true),
    GRAY('7', true),
    DARK_GRAY('8', true),
    BLUE('9', true),
    AQUA('b', true),
    RED('c', true),
    LIGHT_PURPLE('d', true),
    WHITE('f', true),
    RESET('r', false);

    private final char code;
    private final boolean color;

    ChatFormatting(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
