// Stand-in for the host (Minecraft 1.20.1 / Forge): how a group of particles is drawn (the quads begun and ended; drawing is dropped).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType f_107431_ = new Sheet("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType f_107432_ = new Sheet("PARTICLE_SHEET_LIT");

    /** A vanilla sheet: quads in the particle format; the blending it sets is dropped with the drawing. */
    class Sheet implements ParticleRenderType {
        private final String name;

        Sheet(String name) {
            this.name = name;
        }

        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager textureManager) {
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    void m_6505_(BufferBuilder buffer, TextureManager textureManager);

    void m_6294_(Tesselator tesselator);
}
