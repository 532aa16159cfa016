/*
 * Draws an entity as a textured head model made of six boxes, faded by a visibility value read
 * from the entity. The render method sets up a pixel-scale transform and rotates the head group
 * around a pivot. It then passes each part's corners and per-face texture rectangles to box, which
 * splits them into six faces. face maps a rectangle onto four corners, and vertex writes one
 * vertex with the shared alpha. Push and pop calls on the pose stack must stay paired so the
 * transform doesn't leak into later rendering.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.entity.LegendSpiritEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class LegendSpiritRenderer extends EntityRenderer<LegendSpiritEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("bridetro", "textures/entity/legend_spirit.png");

    /**
     * Converts texture pixels to 0–1 coordinates for a 32-pixel-wide texture; for example, pixel
     * 24 becomes 0.75.
     */
    private static final float S = 1.0f / 32.0f;

    public LegendSpiritRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Every part uses the entity's visibility as vertex alpha and goes into a single buffer bound
     * to TEXTURE.
     */
    @Override
    public void m_7392_(LegendSpiritEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int light) {

        float alpha = entity.getVisibility();
        // Below 0.01 nothing is submitted at all, and the stack push below is skipped as well.
        if (alpha < 0.01f) return;

        poseStack.m_85836_();

        // 0.0625 — стандартный масштаб модели Minecraft (1 пиксель = 1/16 блока)
        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);
        // Vertices are scaled before they are translated, so model pixel x 8 maps to 8/16 − 0.5 =
        // 0. This centres the 16-pixel model on the entity position.
        poseStack.m_85841_(0.0625f, 0.0625f, 0.0625f);

        // headYaw combines partialTick with two entity fields and is offset by 180 degrees.
        // headPitch is read directly.
        float headYaw   = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - 180.0f;
        float headPitch = entity.m_146909_();

        // The consumer is fetched once and shared by all six parts.
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        int overlay = OverlayTexture.f_118083_;

        // ═══════════════════════════════════════════════
        // ГОЛОВА — поворачивается по взгляду сущности
        // ═══════════════════════════════════════════════
        poseStack.m_85836_();
        // Translating to (8, 24, 8), rotating, then translating back turns the head around that
        // pivot, near the bottom of the 23–31 head box, instead of around the model origin.
        // Dropping either translation moves the pivot.
        poseStack.m_252880_(8.0f, 24.0f, 8.0f);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(headYaw));
        // Pitch is applied after yaw, so it tilts the head within the frame the yaw has already
        // turned.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(headPitch));
        poseStack.m_252880_(-8.0f, -24.0f, -8.0f);

        // Each box call takes two corners in model pixels, then six u1 v1 u2 v2 rectangles in
        // north, east, south, west, up, down order. The head here is 8 pixels on every side, and
        // the next box encloses it by 0.5 pixels on x and z as an outer shell. When a rectangle
        // has u1 greater than u2, as several of these do, that face's texture is mirrored.
        box(vc, poseStack.m_85850_(),
                4f, 23f, 4f, 12f, 31f, 12f,
                light, overlay, alpha,
                0,  0,  8,  8,
                0,  8,  8, 16,
                8,  0, 16,  8,
                8,  8, 16, 16,
                8, 24,  0, 16,
                24, 0, 16,  8
        );

        // Шлем
        box(vc, poseStack.m_85850_(),
                3.5f, 22.1f, 3.5f, 12.5f, 31.1f, 12.5f,
                light, overlay, alpha,
                8,  16, 16, 24,
                16,  8, 24, 16,
                16, 16, 24, 24,
                0,  24,  8, 32,
                32,  8, 24,  0,
                16, 24,  8, 32
        );

        // Рога 1
        box(vc, poseStack.m_85850_(),
                5.5f, 21f, 7f, 7.5f, 23f, 9f,
                light, overlay, alpha,
                24,  8, 26, 10,
                24, 10, 26, 12,
                24, 12, 26, 14,
                24, 14, 26, 16,
                18, 26, 16, 24,
                26, 16, 24, 18
        );

        // Рога 2
        box(vc, poseStack.m_85850_(),
                8.5f, 21f, 7f, 10.5f, 23f, 9f,
                light, overlay, alpha,
                18, 24, 20, 26,
                24, 18, 26, 20,
                20, 24, 22, 26,
                24, 20, 26, 22,
                24, 26, 22, 24,
                26, 22, 24, 24
        );

        // Боковая деталь слева (-X)
        box(vc, poseStack.m_85850_(),
                3.1f, 24f, 7.5f, 4f, 27f, 8.5f,
                light, overlay, alpha,
                26, 14, 27, 17,
                16, 26, 17, 29,
                17, 26, 18, 29,
                26, 17, 27, 20,
                21, 27, 20, 26,
                27, 20, 26, 21
        );

        // Боковая деталь справа (+X)
        box(vc, poseStack.m_85850_(),
                12f, 24f, 7.5f, 12.9f, 27f, 8.5f,
                light, overlay, alpha,
                24, 24, 25, 27,
                25, 24, 26, 27,
                26,  8, 27, 11,
                26, 11, 27, 14,
                19, 27, 18, 26,
                20, 26, 19, 27
        );

        // The first pop closes the head rotation group and the second matches the push at the
        // start. Both are needed so the stack depth is unchanged on return.
        poseStack.m_85849_(); // закрываем голову
        poseStack.m_85849_();
    }

    // ═══════════════════════════════════════════════════════
    // БОКС — порядок сторон: NORTH EAST SOUTH WEST UP DOWN
    // Для каждой стороны: u1, v1, u2, v2 в пикселях текстуры 32x32
    // ═══════════════════════════════════════════════════════
    void box(VertexConsumer vc, PoseStack.Pose pose,
             float x1, float y1, float z1, float x2, float y2, float z2,
             int light, int overlay, float alpha,

             // NORTH (-Z)
             float nu1, float nv1, float nu2, float nv2,

             // EAST (+X)
             float eu1, float ev1, float eu2, float ev2,

             // SOUTH (+Z)
             float su1, float sv1, float su2, float sv2,

             // WEST (-X)
             float wu1, float wv1, float wu2, float wv2,

             // UP (+Y)
             float uu1, float uv1, float uu2, float uv2,

             // DOWN (-Y)
             float du1, float dv1, float du2, float dv2) {

        // NORTH (-Z)
        face(vc, pose, x1,y1,z1, x2,y1,z1, x2,y2,z1, x1,y2,z1,
                0,0,-1, nu1,nv1, nu2,nv2, light, overlay, alpha);

        // EAST (+X)
        face(vc, pose, x2,y1,z1, x2,y1,z2, x2,y2,z2, x2,y2,z1,
                1,0,0, eu1,ev1, eu2,ev2, light, overlay, alpha);

        // SOUTH (+Z)
        face(vc, pose, x2,y1,z2, x1,y1,z2, x1,y2,z2, x2,y2,z2,
                0,0,1, su1,sv1, su2,sv2, light, overlay, alpha);

        // WEST (-X)
        face(vc, pose, x1,y1,z2, x1,y1,z1, x1,y2,z1, x1,y2,z2,
                -1,0,0, wu1,wv1, wu2,wv2, light, overlay, alpha);

        // UP (+Y)
        face(vc, pose, x1,y2,z1, x2,y2,z1, x2,y2,z2, x1,y2,z2,
                0,1,0, uu1,uv1, uu2,uv2, light, overlay, alpha);

        // DOWN (-Y)
        face(vc, pose, x1,y1,z2, x2,y1,z2, x2,y1,z1, x1,y1,z1,
                0,-1,0, du1,dv1, du2,dv2,
                light, overlay, alpha);
    }

    /**
     * Corners 1 and 2 receive v2, corners 3 and 4 receive v1, and corners 1 and 4 take u1. For the
     * north face, corners 1 and 2 lie on y1, so the rectangle's v2 edge lands at the bottom of the
     * face.
     */
    void face(VertexConsumer vc, PoseStack.Pose pose,
              float x1, float y1, float z1,
              float x2, float y2, float z2,
              float x3, float y3, float z3,
              float x4, float y4, float z4,
              float nx, float ny, float nz,
              float uv1, float uv2,   // начальные U, V
              float uv3, float uv4,   // конечные U, V
              int light, int overlay, float alpha) {
        // For example, the head's north rectangle 0,0,8,8 becomes 0–0.25 in both directions.
        float u1 = uv1 * S, v1 = uv2 * S;
        float u2 = uv3 * S, v2 = uv4 * S;

        vertex(vc, pose, x1, y1, z1, nx, ny, nz, u1, v2, light, overlay, alpha);
        vertex(vc, pose, x2, y2, z2, nx, ny, nz, u2, v2, light, overlay, alpha);
        vertex(vc, pose, x3, y3, z3, nx, ny, nz, u2, v1, light, overlay, alpha);
        vertex(vc, pose, x4, y4, z4, nx, ny, nz, u1, v1, light, overlay, alpha);
    }

    void vertex(VertexConsumer vc, PoseStack.Pose pose,
                float x, float y, float z, float nx, float ny, float nz,
                float u, float v, int light, int overlay, float alpha) {
        // Position and normal both pass through the pose's matrices, so the head rotation applies
        // to each. The colour is white with the shared alpha, followed by texture, overlay and
        // light, and the chain then ends the vertex.
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(1.0f, 1.0f, 1.0f, alpha)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
    }

    /**
     * Returns the same texture that the render type above is built from.
     */
    @Override
    public ResourceLocation m_5478_(LegendSpiritEntity e) { return TEXTURE; }
}
