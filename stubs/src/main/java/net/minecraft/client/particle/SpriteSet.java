// Stand-in for the host (Minecraft 1.20.1 / Forge): the sprites of one particle type.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/**
 * SpriteSet is a class here over a fixed sprite list, where in the game it is an interface.
 */
public class SpriteSet {
    private final List<TextureAtlasSprite> sprites;

    public SpriteSet(List<TextureAtlasSprite> sprites) {
        this.sprites = List.copyOf(sprites);
    }

    public TextureAtlasSprite byAge(int age, int lifetime) {
        if (sprites.isEmpty()) {
            return null;
        }
        int last = sprites.size() - 1;
        int index = lifetime <= 0 ? 0 : Math.min(last, Math.max(0, age * last / lifetime));
        return sprites.get(index);
    }

    public TextureAtlasSprite random(RandomSource random) {
        if (sprites.isEmpty()) {
            return null;
        }
        return sprites.get(random.m_188503_(sprites.size()));
    }
}
