// Stand-in for the host (Minecraft 1.20.1 / Forge): GUI drawing, accepted and dropped; keeps its pose stack.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280046_(int x1, int y1, int x2, int y2, int z, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public void m_280656_(int x1, int x2, int y, int color) {
    }

    public void m_280488_(Font font, String text, int x, int y, int color) {
    }

    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }
}
