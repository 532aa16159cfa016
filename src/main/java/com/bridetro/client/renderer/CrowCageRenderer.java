/*
 * Draws a crow cage entity as a full textured sphere of quads centred on the entity, sized by
 * getVisualRadius and tinted white with an alpha that oscillates over time. The texture method and
 * the drawing method share the single DOME_TEX location. The drawing method does nothing when the
 * radius is under 0.5. Otherwise it walks 14 latitude bands by 28 longitude slices and writes four
 * vertices per cell into one vertex consumer, transforming positions and normals with the current
 * pose's matrices.
 */
package com.bridetro.client.renderer;

import com.bridetro.entity.CrowCageEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Crow Cage Dome Client Renderer
 * 
 * Renders a translucent, gently pulsing sphere dome around the cage.
 */
public class CrowCageRenderer extends EntityRenderer<CrowCageEntity> {
    
    /**
     * Resolved under the "bridetro" namespace; both the renderer's texture lookup and the
     * dome's render type use this same location.
     */
    private static final net.minecraft.resources.ResourceLocation DOME_TEX = new net.minecraft.resources.ResourceLocation("bridetro", "textures/entity/crow_cage_dome.png");
    
    public CrowCageRenderer(EntityRendererProvider.Context ctx) { 
        super(ctx); 
    }

    @Override 
    public net.minecraft.resources.ResourceLocation m_5478_(CrowCageEntity entity) { 
        return DOME_TEX; 
    }
    
    @Override
    public void m_7392_(CrowCageEntity entity, float entityYaw, float partialTicks, 
                     com.mojang.blaze3d.vertex.PoseStack poseStack, 
                     net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight) {
        // The phase is f_19797_ plus partialTicks, so the alpha moves smoothly between ticks;
        // sin(age * 0.05) repeats every 2π / 0.05 ≈ 125.7 units of age, keeping alpha between 0.2
        // and 0.4.
        float age = entity.f_19797_ + partialTicks;
        
        // Pulsing transparency around a base of 0.3
        float alpha = 0.3f + 0.1f * (float) Math.sin(age * 0.05);
        
        float radius = entity.getVisualRadius();
        // Radii below 0.5 draw nothing at all, so a cage whose visual radius is zero or still
        // small shows no sphere.
        if (radius < 0.5f) return;
        
        // Both matrices are read once from the current pose and reused for every vertex below.
        com.mojang.blaze3d.vertex.PoseStack.Pose pose = poseStack.m_85850_();
        org.joml.Matrix4f mat = pose.m_252922_();
        org.joml.Matrix3f normalMat = pose.m_252943_();
        
        com.mojang.blaze3d.vertex.VertexConsumer vc = 
            buffer.m_6299_(net.minecraft.client.renderer.RenderType.m_110473_(DOME_TEX));
        
        // 28 segments by 14 rings gives 392 quads, 1568 vertices per frame.
        int segs = 28, rings = 14;
        
        for (int ring = 0; ring < rings; ring++) {
            // Latitudes run from -π/2 at the bottom pole to π/2 at the top pole. Ring 7 of 14
            // starts at 0, the equator, and ring 0 starts at the bottom pole, where cosP0 is 0.
            float phi0 = (float) ring / rings * (float) Math.PI - (float) Math.PI / 2f;
            float phi1 = (float)(ring+1) / rings * (float) Math.PI - (float) Math.PI / 2f;
            float cosP0 = (float) Math.cos(phi0), sinP0 = (float) Math.sin(phi0);
            float cosP1 = (float) Math.cos(phi1), sinP1 = (float) Math.sin(phi1);
            
            // Each quad spans seg to seg+1, so the last quad ends at theta = 2*PI with u = 1, closing the
            // seam without wrapping the texture back to 0.
            for (int seg = 0; seg < segs; seg++) {
                float theta = (float) seg / segs * (float) Math.PI * 2f;
                float cosT = (float) Math.cos(theta), sinT = (float) Math.sin(theta);
                float thetaN = (float)(seg+1) / segs * (float) Math.PI * 2f;
                float cosTN = (float) Math.cos(thetaN), sinTN = (float) Math.sin(thetaN);
                
                float u = (float) seg / segs;
                float uN = (float)(seg+1) / segs;
                // v grows with the ring index, so v = 0 lies on the bottom pole and v = 1 on the
                // top pole.
                float v0 = (float) ring / rings;
                float v1 = (float)(ring+1) / rings;
                
                // These are points on a sphere of the given radius, and y depends only on
                // latitude, so the right-hand corners reuse y1 and y0. In ring 0, cosP0 = 0
                // collapses both bottom corners onto (0, -radius, 0), and the top ring collapses
                // the same way at the top pole.
                float x0 = cosT * cosP0 * radius, y0 = sinP0 * radius, z0 = sinT * cosP0 * radius;
                float x1 = cosT * cosP1 * radius, y1 = sinP1 * radius, z1 = sinT * cosP1 * radius;
                float x2 = cosTN * cosP1 * radius, z2 = sinTN * cosP1 * radius;
                float x3 = cosTN * cosP0 * radius, z3 = sinTN * cosP0 * radius;
                
                // The normals are the same sphere directions without the radius factor, so they
                // are unit length and point outward from the centre.
                float nx = cosT * cosP0, ny = sinP0, nz = sinT * cosP0;
                float nx2 = cosT * cosP1, ny2 = sinP1, nz2 = sinT * cosP1;
                float nx3 = cosTN * cosP1, nz3 = sinTN * cosP1;
                float nx4 = cosTN * cosP0, nz4 = sinTN * cosP0;
                
                // Each quad emits lower-left, upper-left, upper-right, lower-right, matching the
                // quad primitives the render type assembles.
                vc.m_252986_(mat, x0, y0, z0)
                  .m_85950_(1f, 1f, 1f, alpha)
                  .m_7421_(u, v0)
                  .m_86008_(OverlayTexture.f_118083_)
                  .m_85969_(15728880) // Full brightness
                  .m_252939_(normalMat, nx, ny, nz)
                  .m_5752_();
                
                vc.m_252986_(mat, x1, y1, z1)
                  .m_85950_(1f, 1f, 1f, alpha)
                  .m_7421_(u, v1)
                  .m_86008_(OverlayTexture.f_118083_)
                  .m_85969_(15728880) // Full brightness
                  .m_252939_(normalMat, nx2, ny2, nz2)
                  .m_5752_();
                
                vc.m_252986_(mat, x2, y1, z2)
                  .m_85950_(1f, 1f, 1f, alpha)
                  .m_7421_(uN, v1)
                  .m_86008_(OverlayTexture.f_118083_)
                  .m_85969_(15728880) // Full brightness
                  .m_252939_(normalMat, nx3, ny2, nz3)
                  .m_5752_();
                
                vc.m_252986_(mat, x3, y0, z3)
                  .m_85950_(1f, 1f, 1f, alpha)
                  .m_7421_(uN, v0)
                  .m_86008_(OverlayTexture.f_118083_)
                  .m_85969_(15728880) // Full brightness
                  .m_252939_(normalMat, nx4, ny, nz4)
                  .m_5752_();
            }
        }
    }
}
