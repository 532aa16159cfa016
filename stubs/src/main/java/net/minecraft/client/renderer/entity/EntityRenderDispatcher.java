// Stand-in for the host (Minecraft 1.20.1 / Forge): draws entities with the renderers made from the registered providers.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Frustum frustum = new Frustum();

    /** The renderer for the entity's type, made once from the provider registered for it; null if there is none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityRenderersEvent.RegisterRenderers registered = ModLoader.posted(EntityRenderersEvent.RegisterRenderers.class);
        if (registered == null) {
            return null;
        }
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.m_6095_(), type -> {
            EntityRendererProvider<?> provider = registered.getRenderers().get(type);
            return provider == null ? null : provider.m_174009_(new EntityRendererProvider.Context());
        });
    }

    /** Draws the entity at (x, y, z) from the camera, if its renderer wants it drawn, as the level renderer does. */
    public <T extends Entity> void m_114384_(T entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> renderer = m_114382_(entity);
        // Gets the entity's offset where the game passes the camera's position.
        if (renderer == null || !renderer.m_5523_(entity, frustum, x, y, z)) {
            return;
        }
        poseStack.m_85836_();
        // No render offset, shadow or fire, which the game adds.
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }
}
