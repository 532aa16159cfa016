// Stand-in for the host (Minecraft 1.20.1 / Forge): a particle drawn as one sprite quad.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

/**
 * The quad size starts at a fixed 0.2 here, where the game gives each particle a random size.
 */
public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.2f;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public void m_108335_(SpriteSet sprites) {
        this.sprite = sprites.random(this.f_107223_);
    }

    public void m_108339_(SpriteSet sprites) {
        if (isAlive()) {
            this.sprite = sprites.byAge(this.f_107224_, this.f_107225_);
        }
    }

    /** One square of the particle's size, colour and light with its sprite's corners (not turned to face the camera). */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // The current position is used with no blending between ticks by the partial tick, unlike
        // the game.
        Vec3 at = new Vec3(f_107212_, f_107213_, f_107214_).m_82546_(camera.m_90583_());
        int light = m_6355_(partialTick);
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (float[] c : corners) {
            buffer.m_5483_(at.f_82479_ + c[0] * f_107663_, at.f_82480_ + c[1] * f_107663_, at.f_82481_)
                    .m_7421_(c[0] < 0 ? sprite.m_118409_() : sprite.m_118410_(), c[1] < 0 ? sprite.m_118412_() : sprite.m_118411_())
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light);
            buffer.m_5752_();
        }
    }
}
