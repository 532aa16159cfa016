// Stand-in for the host (Minecraft 1.20.1 / Forge): a sprite's image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class SpriteContents {
    private final NativeImage originalImage;

    public SpriteContents(NativeImage originalImage) {
        this.originalImage = originalImage;
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }
}
