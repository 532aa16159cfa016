// Stand-in for the host (Minecraft 1.20.1 / Forge): a one-line text field holding its value; takes typed text when focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String newValue) {
        String v = newValue.length() > maxLength ? newValue.substring(0, maxLength) : newValue;
        changeValue(v);
    }

    public void m_94199_(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            changeValue(value.substring(0, length));
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    private void changeValue(String newValue) {
        // The game's setValue notifies the responder even when the text stays the same; this stub
        // only notifies on a change.
        boolean changed = !newValue.equals(value);
        this.value = newValue;
        if (changed && responder != null) {
            responder.accept(newValue);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = m_5953_(mouseX, mouseY);
        setFocused(inside);
        return inside;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!m_93696_() || !f_93623_ || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        // Without a cursor, typed text is appended and backspace drops the last character; the
        // game edits at the cursor and handles arrows, delete and clipboard keys.
        if (value.length() < maxLength) {
            changeValue(value + c);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_) {
            return false;
        }
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                changeValue(value.substring(0, value.length() - 1));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
