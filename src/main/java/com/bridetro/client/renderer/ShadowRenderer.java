/*
 * Renders a black, fading, semi-transparent humanoid copy of a player. The skin comes from the
 * player whose UUID the entity stores, when that player is in the client level. The parent
 * living-entity renderer draws the model while a black shader colour is set. Opacity starts at 0.7
 * and falls with the entity's f_19797_ counter.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bridetro.entity.ShadowEntity;

import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class ShadowRenderer extends LivingEntityRenderer<ShadowEntity, HumanoidModel<ShadowEntity>> {

    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/steve.png");

    public ShadowRenderer(EntityRendererProvider.Context context) {
        // Passes 0.0f as the shadow radius to the parent renderer.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.0f);
    }

    @Override
    public ResourceLocation m_5478_(ShadowEntity entity) {
        // Falls back to DEFAULT_SKIN when no UUID is stored, when the lookup finds no player, or
        // when that player is not an AbstractClientPlayer.
        UUID uuid = entity.getPlayerUUID();
        if (uuid != null) {
            Player p = entity.m_9236_().m_46003_(uuid);
            if (p instanceof AbstractClientPlayer acp) {
                return acp.m_108560_();
            }
        }
        return DEFAULT_SKIN;
    }

    @Override
    public void m_7392_(ShadowEntity entity, float entityYaw, float partialTick,
                      PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // For example, counter plus partial tick 0 gives 0.7, 3 gives 0.5, 6 gives 0.3 and 10.5
        // gives 0. Later values go negative and are clamped to 0 below.
        float alpha = 0.7f - (entity.f_19797_ + partialTick) / 6.0f * 0.4f;
        // Buffered vertices are only drawn when their batch ends, so batches are flushed around the
        // tinted render to draw the shadow while the shader colour is set.
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109911_();
        }
        RenderSystem.setShaderColor(0.0f, 0.0f, 0.0f, Math.max(alpha, 0.0f));
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109911_();
        }
        // Restores white, opaque colour and turns blending off so later draws are not tinted.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }
}
