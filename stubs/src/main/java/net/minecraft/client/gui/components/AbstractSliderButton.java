// Stand-in for the host (Minecraft 1.20.1 / Forge): a slider holding a value in 0..1, set by clicking and dragging.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    private void setValueFromMouse(double mouseX) {
        double v = (mouseX - (m_252754_() + 4)) / (double) (m_5711_() - 8);
        double clamped = Math.max(0.0, Math.min(1.0, v));
        if (clamped != f_93577_) {
            f_93577_ = clamped;
            m_5697_();
        }
        m_5695_();
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    /**
     * The game draws the track and handle here; this stub draws nothing and, unlike the game,
     * ignores arrow keys.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
