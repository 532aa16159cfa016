// Stand-in for the host (Minecraft 1.20.1 / Forge): a fixed-width font: 6 px per visible character, lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    /**
     * The game sums each glyph's own width; here every visible character is 6 wide.
     */
    public int m_92895_(String text) {
        return visibleLength(text) * CHAR_WIDTH;
    }

    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            lines.add(new FormattedCharSequence() {
                @Override
                public String toString() {
                    return line;
                }
            });
        }
        return lines;
    }

    private static List<String> wrap(String text, int maxWidth) {
        // The game wraps at word boundaries by glyph width; this stub hard-breaks every perLine
        // visible characters.
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int visible = 0;
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                if (c == '\u00a7' && i + 1 < paragraph.length()) {
                    line.append(c).append(paragraph.charAt(++i));
                    continue;
                }
                if (visible == perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                    visible = 0;
                }
                line.append(c);
                visible++;
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private static int visibleLength(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                n++;
            }
        }
        return n;
    }
}
