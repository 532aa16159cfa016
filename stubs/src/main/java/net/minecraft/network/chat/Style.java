// Stand-in for the host (Minecraft 1.20.1 / Forge): colour and italic flag of chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final ChatFormatting color;
    private final Boolean italic;

    private Style(ChatFormatting color, Boolean italic) {
        this.color = color;
        this.italic = italic;
    }

    public Style m_131155_(Boolean italic) {
        return new Style(color, italic);
    }

    public Style m_131140_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        // Drops non-colour formats like BOLD, which Minecraft's Style applies.
        return format.isColor() ? new Style(format, italic) : this;
    }
}
