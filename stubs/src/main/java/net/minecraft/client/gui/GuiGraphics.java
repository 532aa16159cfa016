// Stand-in for the host (Minecraft 1.20.1 / Forge): GUI drawing: fills and blits as quads into the client's buffers, the rest dropped.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;

    public GuiGraphics(MultiBufferSource.BufferSource buffers) {
        this.buffers = buffers;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** One quad through the pose; each draw ends its batch, as the game's does outside a managed draw. */
    private void quad(int x1, int y1, int x2, int y2, int z, int color) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer buffer = buffers.m_6299_(RenderType.gui());
        int[][] corners = {{x1, y1}, {x1, y2}, {x2, y2}, {x2, y1}};
        for (int[] c : corners) {
            buffer.m_252986_(matrix, c[0], c[1], z).m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24);
            buffer.m_5752_();
        }
        buffers.m_109911_();
    }

    /**
     * The game's fill swaps the corners into a fixed order first; this stub passes them as given.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        quad(x1, y1, x2, y2, 0, color);
    }

    public void m_280046_(int x1, int y1, int x2, int y2, int z, int color) {
        quad(x1, y1, x2, y2, z, color);
    }

    /**
     * In this stub these outline, line, text, item and tooltip draws are empty; the game draws
     * each.
     */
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

    /**
     * The game draws the texture's region at u, v; this stub ignores texture and UVs and fills a
     * white quad instead.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        quad(x, y, x + width, y + height, 0, 0xFFFFFFFF);
    }

    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        quad(x, y, x + width, y + height, z, 0xFFFFFFFF);
    }
}
