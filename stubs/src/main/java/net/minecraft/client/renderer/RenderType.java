// Stand-in for the host (Minecraft 1.20.1 / Forge): a render type, named by its factory and texture.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * A render type is only a factory name and a texture here, where the game's render types also
 * carry their shader, blending and buffer settings.
 */
public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("m_110473_", texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return new RenderType("m_234338_", texture);
    }

    public static RenderType m_110497_(ResourceLocation texture) {
        return new RenderType("m_110497_", texture);
    }

    public static RenderType m_110502_() {
        return new RenderType("m_110502_", null);
    }

    public static RenderType m_110504_() {
        return new RenderType("m_110504_", null);
    }

    /** The GUI's flat quads (the host's own). */
    public static RenderType gui() {
        return new RenderType("gui", null);
    }

    /** An item model's quads (the host's own). */
    public static RenderType item() {
        return new RenderType("item", null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }
}
