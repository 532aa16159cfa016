// Stand-in for the host (Minecraft 1.20.1 / Forge): the texture manager (textures are not loaded).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
