/*
 * Draws a paper-plane entity as four textured triangles whose opacity follows the entity's render
 * alpha and whose colour and light rise with its glow intensity. m_5523_ and m_7392_ share a 0.01
 * alpha cutoff, so a faded plane is neither accepted nor drawn. Otherwise m_7392_ rotates and
 * scales the pose, computes one tint and one packed light value, and passes them to face for each
 * triangle, all on the single TEXTURE.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.entity.PaperPlaneEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class PaperPlaneRenderer extends EntityRenderer<PaperPlaneEntity> {

    /**
     * Texture path in the bridetro namespace, used both as the reported texture and for the render
     * type the quads go into.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("bridetro", "textures/entity/paper_plane.png");

    public PaperPlaneRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PaperPlaneEntity entity) {
        return TEXTURE;
    }

    /** Skips the plane once it has faded out; otherwise uses the normal
     *  frustum check. */
    @Override
    public boolean m_5523_(PaperPlaneEntity entity, Frustum frustum, double x, double y, double z) {
        return entity.getRenderAlpha() >= 0.01F && super.m_5523_(entity, frustum, x, y, z);
    }

    @Override
    public void m_7392_(PaperPlaneEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float alpha = entity.getRenderAlpha();
        // Returning before m_85836_ keeps that call paired with the m_85849_ at the end.
        if (alpha < 0.01F) return;
        float glow = entity.getGlowIntensity();

        poseStack.m_85836_();

        // Orient the model along the entity's yaw and pitch.
        float yaw   = -entity.m_146908_();
        float pitch = entity.m_146909_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));

        // Uniform scale applied after the rotations, so model points at most 0.30 from the origin
        // end up within about 0.165 units.
        float size = 0.55F;
        poseStack.m_85841_(size, size, size);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Tint toward gold as the glow increases
        float r = Math.min(1f, 1.0f + glow * 0.05f);
        // Example: glow 1.0 gives r 1.0 (the min caps 1.05), g 0.85 and b 0.5; glow 0 leaves
        // white, and b stays at 0 from glow 2 upward.
        float g = Math.min(1f, 1.0f - glow * 0.15f);
        float b = Math.max(0f, 1.0f - glow * 0.5f);

        // Raise block and sky light with the glow
        int bl = Math.min(15, ((packedLight >> 4) & 0xF) + (int)(glow * 12));
        // Block light comes from bits 4–7 and sky light from bits 20–23, each capped at 15; block
        // 5 with glow 0.5 becomes 5+6=11. Only these two fields are rebuilt, so other bits of
        // packedLight are dropped.
        int sl = Math.min(15, ((packedLight >> 20) & 0xF) + (int)(glow * 8));
        int light = (sl << 20) | (bl << 4);

        // w scales texture coordinates, keeping every u and v below between 0 and 1 (w*2.0 is
        // 1.0).
        float w = 0.5F;

        // Every face starts at the nose (0, 0, 0.30) with texture point (0.5, 0.0625); these two
        // share the rear point (0, 0, -0.25) and reach out to x -0.20 and +0.20 as the wings.
        face(vc, matrix, light, alpha, r, g, b,
                0, 0, 0.30f,  -0.20f, 0.18f, -0.05f,  0, 0, -0.25f,
                w, w*0.125f, 0, w*0.75f, w, w*1.125f);
        face(vc, matrix, light, alpha, r, g, b,
                0, 0, 0.30f,  0, 0, -0.25f,  0.20f, 0.18f, -0.05f,
                w, w*0.125f, w, w*1.125f, w*2.0f, w*0.75f);

        // These two faces run below the wings through (0, -0.12, 0.08), first under the +x wing,
        // then toward (-0.10, -0.06, -0.08).
        face(vc, matrix, light, alpha, r, g, b,
                0, 0, 0.30f,  0.20f, 0.18f, -0.05f,  0, -0.12f, 0.08f,
                w, w*0.125f, w*2.0f, w*0.75f, w, w*1.875f);
        face(vc, matrix, light, alpha, r, g, b,
                0, 0, 0.30f,  0, -0.12f, 0.08f,  -0.10f, -0.06f, -0.08f,
                w, w*0.125f, w, w*1.875f, 0, w*1.875f);

        poseStack.m_85849_();
    }

    /** Emits a triangle as a quad by repeating the third vertex. */
    private static void face(VertexConsumer vc, Matrix4f m, int light, float a,
                              float r, float g, float b,
                              float x1, float y1, float z1,
                              float x2, float y2, float z2,
                              float x3, float y3, float z3,
                              float u1, float v1, float u2, float v2, float u3, float v3) {
        // All four vertices carry the same colour, alpha, overlay, light and normal (0, 0, 1),
        // whatever way the triangle actually faces.
        vc.m_252986_(m, x1, y1, z1).m_85950_(r, g, b, a).m_7421_(u1, v1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_85950_(r, g, b, a).m_7421_(u2, v2)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_85950_(r, g, b, a).m_7421_(u3, v3)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_85950_(r, g, b, a).m_7421_(u3, v3)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
    }
}
