/*
 * Draws an entity with seven item slots, six on a hexagon of radius 5.5 plus one at the centre,
 * and spawns client-side particles that trace a hexagram between those points. Each frame the main
 * render method reads the entity's synthesis state, scale and progress. It derives a bob offset
 * and a rotation from the level's game time and passes them to the helpers. Those helpers draw
 * purple slot rings in states 0 and 1, emit particles, and then draw the item stacks. In state 1
 * the figure turns faster and the particle hexagram shrinks as progress rises toward 100, while
 * any other state keeps a still, full-size particle figure.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.entity.ResonanceArrayEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ResonanceArrayRenderer extends EntityRenderer<ResonanceArrayEntity> {

    /**
     * Returned for every entity by the texture lookup at the end of the class.
     */
    private static final ResourceLocation TEXTURE = 
        new ResourceLocation("bridetro", "textures/entity/resonance_array.png");

    public ResonanceArrayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ResonanceArrayEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The parent render runs before any PoseStack change made here, so the scale and rotation
        // below do not apply to it.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        
        // Paired with the closing call at the end of the method, so the scale and rotation applied
        // later are confined to this entry and the caller's PoseStack comes back unchanged.
        poseStack.m_85836_();

        Level level = entity.m_9236_();
        long gameTime = level.m_46467_();
        
        float bloomFactor = getBloomFactor(entity, gameTime);
        int synthesisState = entity.getSynthesisState();
        float scale = entity.getScale();
        // Progress is stored on a 0–100 scale; for example 40 becomes 0.4, which later shrinks the
        // particle figure in state 1.
        float synthesisProgress = entity.getSynthesisProgress() / 100.0f;
        
        
        float floatOffset = 0;
        // Ring items bob by sin(gameTime·0.1)·0.05, a range of ±0.05, except in state 1 where the
        // offset stays 0.
        if (synthesisState != 1) {
            floatOffset = Mth.m_14031_(gameTime * 0.1f) * 0.05f;
        }
        
        float rotation;
        // In state 1 the value grows by 1 per tick, and the particle helper converts it from
        // degrees, so gameTime 90 gives a 90° turn.
        if (synthesisState == 1) {
            rotation = gameTime * 1.0f;
        } else {
            rotation = gameTime * 0.3f;
        }


        // State 0 draws the rings unscaled and unrotated, state 1 draws them in their own entry
        // with the entity scale and the negated rotation, and any other state draws no rings.
        if (synthesisState == 0) {
            renderDetectionBoxes(entity, poseStack, buffer);
        } else if (synthesisState == 1) {
            poseStack.m_85836_();
            poseStack.m_85841_(scale, scale, scale);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation));
            renderDetectionBoxes(entity, poseStack, buffer);
            poseStack.m_85849_();
        }

        // Particles are placed in world coordinates built from the entity position, so the
        // PoseStack does not affect them; the rotation and progress are passed separately.
        spawnHexagramParticles(level, entity, entity.m_20182_(), scale, gameTime, bloomFactor, rotation, synthesisState, synthesisProgress);


        // The scale is applied around the entity origin, so each 5.5 slot offset used for the
        // items ends up 5.5·scale away; scale 0.5 puts the ring slots 2.75 out.
        poseStack.m_85841_(scale, scale, scale);
        if (synthesisState == 1) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation));
        }
        
        renderItems(entity, poseStack, buffer, floatOffset, partialTicks, synthesisState, packedLight);

        poseStack.m_85849_();
    }

    
    /**
     * 渲染7个槽位位置的环形检测框
     */
    private void renderDetectionBoxes(ResonanceArrayEntity entity, PoseStack poseStack, MultiBufferSource buffer) {

        // These are unit-circle directions at 60° steps for slots 0–5, plus slot 6 at the centre.
        // cos(0*0) is cos 0 = 1, so slot 0 points along +X. After multiplying by 5.5, slot 1 lands
        // at about (2.75, 4.76).
        double[][] slotPositions = {
            {Math.cos(0 * 0), Math.sin(0 * 0)},
            {Math.cos(1 * Math.PI/3), Math.sin(1 * Math.PI/3)},
            {Math.cos(2 * Math.PI/3), Math.sin(2 * Math.PI/3)},
            {Math.cos(3 * Math.PI/3), Math.sin(3 * Math.PI/3)},
            {Math.cos(4 * Math.PI/3), Math.sin(4 * Math.PI/3)},
            {Math.cos(5 * Math.PI/3), Math.sin(5 * Math.PI/3)},
            {0, 0}
        };
        
        double radius = 5.5;
        double ringRadius = 0.6;
        double baseY = 0.5;
        // Each 0.6-radius ring is cut into 36 chords of 10° each.
        int segments = 36;
        
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110504_());

        for (int i = 0; i < 7; i++) {
            double ringCenterX = slotPositions[i][0] * radius;
            double ringCenterZ = slotPositions[i][1] * radius;

            for (int s = 0; s < segments; s++) {
                // Chord s ends at the angle where chord s+1 starts, and chord 35 ends at 2π, back
                // on the first point, so each ring closes.
                double baseAngle1 = (s * Math.PI * 2) / segments;
                double baseAngle2 = ((s + 1) * Math.PI * 2) / segments;
                
                double x1 = ringCenterX + Math.cos(baseAngle1) * ringRadius;
                double z1 = ringCenterZ + Math.sin(baseAngle1) * ringRadius;
                
                double x2 = ringCenterX + Math.cos(baseAngle2) * ringRadius;
                double z2 = ringCenterZ + Math.sin(baseAngle2) * ringRadius;

                // Each chord emits four vertices, first a top pair at y 0.65 and then a bottom
                // pair at y 0.35. All four share the colour (0.6, 0, 1, 1) and an upward normal,
                // and the chosen RenderType decides how they form primitives.
                vertexConsumer.m_252986_(poseStack.m_85850_().m_252922_(),
                    (float) x1, (float) (baseY + 0.15), (float) z1)
                    .m_85950_(0.6f, 0.0f, 1.0f, 1.0f)
                    .m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0)
                    .m_5752_();
                    
                vertexConsumer.m_252986_(poseStack.m_85850_().m_252922_(),
                    (float) x2, (float) (baseY + 0.15), (float) z2)
                    .m_85950_(0.6f, 0.0f, 1.0f, 1.0f)
                    .m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0)
                    .m_5752_();

                vertexConsumer.m_252986_(poseStack.m_85850_().m_252922_(),
                    (float) x1, (float) (baseY - 0.15), (float) z1)
                    .m_85950_(0.6f, 0.0f, 1.0f, 1.0f)
                    .m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0)
                    .m_5752_();
                    
                vertexConsumer.m_252986_(poseStack.m_85850_().m_252922_(),
                    (float) x2, (float) (baseY - 0.15), (float) z2)
                    .m_85950_(0.6f, 0.0f, 1.0f, 1.0f)
                    .m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0)
                    .m_5752_();
            }
        }
    }
    

    /**
     * The factor eases in over the first 60 spawn-timer ticks with smoothstep. For example, timer
     * 30 gives 0.5·0.5·(3−1) = 0.5 and timer 15 gives about 0.156. After that it pulses between
     * 0.9 and 1.1 through sin(gameTime·0.05).
     */
    private float getBloomFactor(ResonanceArrayEntity entity, long gameTime) {
        if (entity.getSpawnTimer() < 60) {
            float progress = entity.getSpawnTimer() / 60.0f;
            // smoothstep 函数: x * x * (3 - 2 * x)
            return progress * progress * (3 - 2 * progress);
        } else {
            float pulse = Mth.m_14031_(gameTime * 0.05f) * 0.1f;
            return 1.0f + pulse;
        }
    }
    

    /**
     * Builds the hexagram directly in world space around entityPos. It draws two triangles through
     * alternate hexagon vertices, plus a small ring at each vertex and one at the centre, all at
     * entity height −0.3+0.5 = +0.2.
     */
    private void spawnHexagramParticles(Level level, ResonanceArrayEntity entity, Vec3 entityPos, 
                                       float scale, long gameTime, float bloomFactor, 
                                       float rotation, int synthesisState, float synthesisProgress) {
        // Particles are added only through a ClientLevel, so any other level type emits nothing.
        if (!(level instanceof ClientLevel clientLevel)) return;
        
        if (synthesisState == 1) {
            // The figure shrinks linearly with progress and is floored at 0.05. Progress 0.5 gives
            // 0.525, a radius of about 2.89, and progress 1.0 gives exactly 0.05, a radius of
            // 0.275.
            float particleScale = 1.0f - synthesisProgress * 0.95f;
            
            if (particleScale < 0.05f) particleScale = 0.05f;
            
            double radius = 5.5 * particleScale;
            double rotationRad = Math.toRadians(rotation);
            
            // These are the same hexagon directions as the rings and items, but offset by the
            // current rotation in radians. There is no centre entry, because the centre ring is
            // built separately.
            double[][] slotPositions = {
                {Math.cos(0 + rotationRad), Math.sin(0 + rotationRad)},
                {Math.cos(1 * Math.PI/3 + rotationRad), Math.sin(1 * Math.PI/3 + rotationRad)},
                {Math.cos(2 * Math.PI/3 + rotationRad), Math.sin(2 * Math.PI/3 + rotationRad)},
                {Math.cos(3 * Math.PI/3 + rotationRad), Math.sin(3 * Math.PI/3 + rotationRad)},
                {Math.cos(4 * Math.PI/3 + rotationRad), Math.sin(4 * Math.PI/3 + rotationRad)},
                {Math.cos(5 * Math.PI/3 + rotationRad), Math.sin(5 * Math.PI/3 + rotationRad)},
            };
            
            // Emission speeds up with progress: progress 0 emits every 10th tick, 0.5 gives
            // (int)5.5 = 5, and 1.0 would give 1 but is floored to 4.
            int particleInterval = Math.max(4, (int)(10 * (1 - synthesisProgress * 0.9f)));
            
            if (gameTime % particleInterval == 0) {
                double centerY = 0.5;
                double centerRingRadius = 0.6 * particleScale;
                // The centre ring has 3 particles at scale 1 and 1 particle at scale 0.525
                // (3·0.525 = 1.575 truncated), and never fewer than 1.
                int centerParticles = Math.max(1, (int)(3 * particleScale));
                
                for (int i = 0; i < centerParticles; i++) {
                    float baseAngle = (float)(i * Math.PI * 2 / centerParticles);
                    // Subtracting gameTime·0.02 radians turns the ring points slowly, about one
                    // full turn every 314 ticks.
                    float angle = baseAngle - (float)(gameTime * 0.02);
                    float x = (float)entityPos.f_82479_ + Mth.m_14089_(angle) * (float)centerRingRadius;
                    float z = (float)entityPos.f_82481_ + Mth.m_14031_(angle) * (float)centerRingRadius;
                    float y = (float)(entityPos.f_82480_ - 0.3 + centerY);
                    clientLevel.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0D, 0.01D, 0.0D);
                }
            }
            
            // The edges and vertex rings use the same tick test as the centre ring, so all three
            // parts appear on the same ticks.
            if (gameTime % particleInterval != 0) return;
            
            // The even and odd hexagon vertices form the two triangles of the hexagram, and
            // (i+1)%3 wraps the third edge back to the first vertex.
            int[] triangle1 = {0, 2, 4};
            int[] triangle2 = {1, 3, 5};
            // Each edge gets ten points at full scale and five at 0.525, and never fewer than
            // three.
            int particlesPerLine = Math.max(3, (int)(10 * particleScale));
            
            for (int[] tri : new int[][] { triangle1, triangle2 }) {
                for (int i = 0; i < 3; i++) {
                    int p1 = tri[i];
                    int p2 = tri[(i + 1) % 3];
                    
                    double x1 = entityPos.f_82479_ + slotPositions[p1][0] * radius;
                    double z1 = entityPos.f_82481_ + slotPositions[p1][1] * radius;
                    double y1 = entityPos.f_82480_ - 0.3 + 0.5;
                    
                    double x2 = entityPos.f_82479_ + slotPositions[p2][0] * radius;
                    double z2 = entityPos.f_82481_ + slotPositions[p2][1] * radius;
                    double y2 = y1;
                    
                    for (int j = 0; j < particlesPerLine; j++) {
                        // t runs from 0 to (n−1)/n, so each edge stops one step short of its end
                        // vertex, which is where the next edge begins.
                        float t = j / (float) particlesPerLine;
                        float x = (float)(x1 + (x2 - x1) * t);
                        float z = (float)(z1 + (z2 - z1) * t);
                        float y = (float)y1;
                        clientLevel.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0D, 0.008D, 0.0D);
                    }
                }
            }
            
            // Each hexagon vertex gets a ring sized and counted like the centre ring and turning
            // at the same rate.
            for (int v = 0; v < 6; v++) {
                double baseX = entityPos.f_82479_ + slotPositions[v][0] * radius;
                double baseZ = entityPos.f_82481_ + slotPositions[v][1] * radius;
                double baseY = entityPos.f_82480_ - 0.3 + 0.5;
                double ringRadius = 0.6 * particleScale;
                int vertexParticles = Math.max(1, (int)(3 * particleScale));
                
                for (int i = 0; i < vertexParticles; i++) {
                    float baseAngle = (float)(i * Math.PI * 2 / vertexParticles);
                    float angle = baseAngle - (float)(gameTime * 0.02);
                    float x = (float)baseX + Mth.m_14089_(angle) * (float)ringRadius;
                    float z = (float)baseZ + Mth.m_14031_(angle) * (float)ringRadius;
                    float y = (float)baseY;
                    clientLevel.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0D, 0.01D, 0.0D);
                }
            }
            
        } else {
            // In any state other than 1, the figure is full-size and unrotated, and its particles
            // are spread across ticks instead of arriving in bursts.
            double radius = 5.5;
            double[][] slotPositions = {
                {Math.cos(0), Math.sin(0)},
                {Math.cos(1 * Math.PI/3), Math.sin(1 * Math.PI/3)},
                {Math.cos(2 * Math.PI/3), Math.sin(2 * Math.PI/3)},
                {Math.cos(3 * Math.PI/3), Math.sin(3 * Math.PI/3)},
                {Math.cos(4 * Math.PI/3), Math.sin(4 * Math.PI/3)},
                {Math.cos(5 * Math.PI/3), Math.sin(5 * Math.PI/3)}
            };
            
            int particleLifetime = 60;

            double centerY = 0.5;
            double centerRingRadius = 0.6;
            int centerParticles = 6;
            // With 60 and 6 the interval is 10, so particle i appears when gameTime % 10 equals i.
            // Ticks ending in 0–5 each emit one centre particle, and ticks ending in 6–9 emit
            // none.
            int centerInterval = particleLifetime / centerParticles;
            float centerRotationAngle = (float)(gameTime * 0.02);

            for (int i = 0; i < centerParticles; i++) {
                if (gameTime % centerInterval == i % centerInterval) {
                    float baseAngle = (float)(i * Math.PI * 2 / centerParticles);
                    float angle = baseAngle - centerRotationAngle;
                    float x = Mth.m_14089_(angle) * (float)centerRingRadius;
                    float z = Mth.m_14031_(angle) * (float)centerRingRadius;
                    // Each centre particle bobs by ±0.08, with its own phase shifted by i·0.8.
                    float y = (float)centerY + Mth.m_14031_(gameTime * 0.05f + i * 0.8f) * 0.08f;
                    clientLevel.m_7106_(ParticleTypes.f_123810_,
                        entityPos.f_82479_ + x, entityPos.f_82480_ + y - 0.3, entityPos.f_82481_ + z,
                        0.0D, 0.01D, 0.0D);
                }
            }

            int[] triangle1 = {0, 2, 4};
            int[] triangle2 = {1, 3, 5};

            for (int[] tri : new int[][] { triangle1, triangle2 }) {
                for (int i = 0; i < 3; i++) {
                    int p1 = tri[i];
                    int p2 = tri[(i + 1) % 3];
                    
                    double x1 = slotPositions[p1][0] * radius;
                    double z1 = slotPositions[p1][1] * radius;
                    double y1 = 0.5;
                    
                    double x2 = slotPositions[p2][0] * radius;
                    double z2 = slotPositions[p2][1] * radius;
                    double y2 = y1;
                    
                    int particlesPerLine = 30;
                    // 60 / 30 gives an interval of 2, so even ticks emit the even-indexed points
                    // of every edge and odd ticks the odd ones, 15 per edge per tick.
                    int lineInterval = particleLifetime / particlesPerLine;
                    
                    for (int j = 0; j < particlesPerLine; j++) {
                        if (gameTime % lineInterval == j % lineInterval) {
                            float t = j / (float) particlesPerLine;
                            float x = (float)(x1 + (x2 - x1) * t);
                            float z = (float)(z1 + (z2 - z1) * t);
                            // Edge points ripple by ±0.03, with the phase shifted by 0.5 per point
                            // along the edge.
                            float y = (float)y1 + Mth.m_14031_(gameTime * 0.05f + j * 0.5f) * 0.03f;
                            clientLevel.m_7106_(ParticleTypes.f_123810_, 
                                entityPos.f_82479_ + x, entityPos.f_82480_ + y - 0.3, entityPos.f_82481_ + z,
                                0.0D, 0.008D, 0.0D);
                        }
                    }
                }
            }
            
            for (int v = 0; v < 6; v++) {
                double baseX = slotPositions[v][0] * radius;
                double baseZ = slotPositions[v][1] * radius;
                double baseY = 0.5;
                double ringRadius = 0.6;
                int vertexParticles = 6;
                // The vertex rings use the same 10-tick schedule as the centre ring, so the i-th
                // particle of every ring appears on the same tick.
                int vertexInterval = particleLifetime / vertexParticles;
                float vertexRotationAngle = (float)(gameTime * 0.02);
                
                for (int i = 0; i < vertexParticles; i++) {
                    if (gameTime % vertexInterval == i % vertexInterval) {
                        float baseAngle = (float)(i * Math.PI * 2 / vertexParticles);
                        float angle = baseAngle - vertexRotationAngle;
                        float x = Mth.m_14089_(angle) * (float)ringRadius;
                        float z = Mth.m_14031_(angle) * (float)ringRadius;
                        float y = (float)baseY + Mth.m_14031_(gameTime * 0.05f + i * 0.8f) * 0.08f;
                        clientLevel.m_7106_(ParticleTypes.f_123810_, 
                            entityPos.f_82479_ + baseX + x, entityPos.f_82480_ + y - 0.3, entityPos.f_82481_ + baseZ + z,
                            0.0D, 0.01D, 0.0D);
                    }
                }
            }
        }
    }
    

    /**
     * Draws each slot's stack at the same offsets the rings use, under whatever scale and rotation
     * the caller has already applied. A stack is skipped when m_41619_ returns true.
     */
    private void renderItems(ResonanceArrayEntity entity, PoseStack poseStack, 
                           MultiBufferSource buffer, float floatOffset, float partialTicks,
                           int synthesisState, int packedLight) {
        double[][] slotPositions = {
            {Math.cos(0 * 0), Math.sin(0 * 0)},
            {Math.cos(1 * Math.PI/3), Math.sin(1 * Math.PI/3)},
            {Math.cos(2 * Math.PI/3), Math.sin(2 * Math.PI/3)},
            {Math.cos(3 * Math.PI/3), Math.sin(3 * Math.PI/3)},
            {Math.cos(4 * Math.PI/3), Math.sin(4 * Math.PI/3)},
            {Math.cos(5 * Math.PI/3), Math.sin(5 * Math.PI/3)},
            {0, 0}
        };
        
        double radius = 5.5;
        // The game time is read from the level again here, and the spin angle advances by 0.05 per
        // tick.
        long gameTime = entity.m_9236_().m_46467_();
        float itemSpinAngle = (float)(gameTime * 0.05);
        
        for (int i = 0; i < 7; i++) {
            ItemStack stack = entity.getItemHandler().getStackInSlot(i);
            if (!stack.m_41619_()) {
                double x = slotPositions[i][0] * radius;
                double z = slotPositions[i][1] * radius;
                double y;
                float spinAngle;
                
                // The centre slot 6 does not bob, while ring slots add floatOffset, which is 0 in
                // state 1; both branches use the same spin.
                if (i == 6) {
                    y = 0.7;
                    spinAngle = itemSpinAngle;
                } else {
                    y = 0.7 + floatOffset;
                    spinAngle = itemSpinAngle;
                }
                
                // Each item gets its own PoseStack entry, so its translation and spin do not carry
                // over to the next slot.
                poseStack.m_85836_();
                poseStack.m_85837_(x, y, z);
                poseStack.m_252781_(Axis.f_252436_.m_252961_(spinAngle));
                poseStack.m_85841_(1.0f, 1.0f, 1.0f);
                
                this.renderItem(stack, poseStack, buffer, packedLight);
                
                poseStack.m_85849_();
            }
        }
    }
    

    /**
     * Turns the stack 90° about the f_252529_ axis and shifts it by −0.5 in x and y. It then draws
     * the stack with the game's item renderer, using the FIXED display context and the entity's
     * packed light. The surrounding entry keeps these adjustments local.
     */
    private void renderItem(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        poseStack.m_85837_(-0.5, -0.5, 0);
        
        Minecraft.m_91087_().m_91291_().m_269128_(stack, 
            ItemDisplayContext.FIXED, 
            packedLight, 
            OverlayTexture.f_118083_, 
            poseStack, buffer, null, 0);
        
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(ResonanceArrayEntity entity) {
        return TEXTURE;
    }
}
