// Stand-in for the host (Minecraft 1.20.1 / Forge): a baked model; only its particle sprite is kept.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite m_6160_();
}
