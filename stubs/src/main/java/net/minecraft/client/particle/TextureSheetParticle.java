// Stand-in for the host (Minecraft 1.20.1 / Forge): a particle drawn as one sprite quad.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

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
}
