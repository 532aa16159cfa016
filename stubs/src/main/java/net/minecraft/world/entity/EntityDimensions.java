// Stand-in for the host (Minecraft 1.20.1 / Forge): an entity's width and height.
package net.minecraft.world.entity;

/**
 * Lacks Minecraft's fixed flag.
 */
public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;

    private EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    public static EntityDimensions m_20398_(float width, float height) {
        return new EntityDimensions(width, height);
    }
}
