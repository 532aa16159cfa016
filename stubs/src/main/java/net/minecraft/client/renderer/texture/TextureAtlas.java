// Stand-in for the host (Minecraft 1.20.1 / Forge): texture atlas locations.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
}
