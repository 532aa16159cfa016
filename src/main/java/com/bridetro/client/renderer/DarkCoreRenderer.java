/*
 * Keeps three client-side sets of short-lived world effects and draws them when level rendering
 * reaches the after-particles stage: two staggered pulsing circles, a widening ore ring and a
 * camera-facing vertical blade mark. The trigger methods store a start tick and position in a
 * ConcurrentHashMap keyed by x and z, replacing any entry already under that key.
 * onRenderLevelStage reads the level time through the local player and passes it to one render
 * method per map. Each render method computes elapsed ticks, removes entries past their lifetime,
 * derives radius or alpha from progress, and draws one full-brightness textured quad per effect or
 * layer.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** 
 * DarkCore 客户端渲染器
 * 处理各类反馈效果的世界内渲染
 */
@Mod.EventBusSubscriber(modid = "bridetro", value = Dist.CLIENT)
public class DarkCoreRenderer {
    private static final float TILT = 0.05f; // 轻微倾斜
    
    // 重斩击扩散圆数据
    private static final Map<Integer, PulseData> PULSE_DATA = new ConcurrentHashMap<>();
    private static final int PULSE_EXPAND_TICKS = 10; // 扩散时间
    private static final int PULSE_RETRACT_TICKS = 10; // 收缩时间
    private static final int PULSE_TOTAL_TICKS = PULSE_EXPAND_TICKS + PULSE_RETRACT_TICKS; // 总时间20 ticks
    /**
     * Layer 1 starts 3 ticks after layer 0, so an entry lives for 20 + 3 = 23 ticks before it is
     * pruned.
     */
    private static final int PULSE_LAYER_OFFSET = 3; // 多层错位时间
    private static final float PULSE_MIN_RADIUS = 0.1f;
    private static final float PULSE_MAX_RADIUS = 1.5f;
    
    // 扩散波纹数据
    private static final Map<Integer, OreRingData> ORE_RING_DATA = new ConcurrentHashMap<>();
    private static final int ORE_RING_TICKS = 20; // 扩散时间
    private static final float ORE_RING_MIN_RADIUS = 0.5f;
    private static final float ORE_RING_MAX_RADIUS = 8.0f;
    private static final float ORE_RING_FADE_START = 0.6f; // 60%时开始淡出
    
    // 静默之刃 - 方块爆破裂痕数据
    private static final Map<Integer, BladeLineData> BLADE_LINE_DATA = new ConcurrentHashMap<>();
    /**
     * The last drawn tick is 60, and alpha falls linearly across that span.
     */
    private static final int BLADE_LINE_TICKS = 60; // 持续时间
    private static final float BLADE_LINE_RADIUS = 1.2f; // 静默之刃裂痕半径
    
    /** 重斩击多层扩散圆数据 */
    private record PulseData(long startTick, double x, double y, double z) {}
    
    /** 矿物扩散环数据 */
    private record OreRingData(long startTick, double x, double y, double z) {}
    
    /** 静默之刃方块爆破裂痕数据 */
    private record BladeLineData(long startTick, double x, double y, double z, float height) {}

    // 相关资源常量
    private static final ResourceLocation PULSE_TEX = new ResourceLocation("bridetro", "textures/particle/deep_core_sculk_pulse.png");
    private static final ResourceLocation WAVE_TEX = new ResourceLocation("bridetro", "textures/particle/deep_core_sculk_wave.png");
    
    private static final ResourceLocation BLADE_LINE_TEX = new ResourceLocation("bridetro", "textures/particle/silent_blade_blade_line.png");
    
    /**
     * XORs the bit pattern of x with the bit pattern of z rotated by 32 bits; the int cast then
     * keeps the low 32 bits, which are the low half of x's bits mixed with the high half of z's. y
     * plays no part, so two triggers at the same x and z but different heights share one key, and
     * the later trigger replaces the earlier one.
     */
    private static int positionKey(double x, double z) {
        return (int)((Double.doubleToLongBits(x) ^ Long.rotateLeft(Double.doubleToLongBits(z), 32)));
    }
    
    /** 渲染事件处理器 */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawing happens only in this one stage; every other stage returns immediately.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // With no local player there is no level to read time from, so nothing is drawn. Because
        // pruning happens only while rendering, stored entries stay until drawing resumes.
        if (player == null) return;
        
        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        // Elapsed time is this gameTime minus each entry's startTick, so callers of the trigger
        // methods must pass currentTick from this same level clock.
        long gameTime = player.m_9236_().m_46467_();
        float partialTick = event.getPartialTick();
        
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        
        // 渲染重斩击多层错位扩散圆
        renderPulseCircles(gameTime, partialTick, camPos, poseStack, buf);
        
        // 渲染矿物扩散波纹
        renderOreRings(gameTime, partialTick, camPos, poseStack, buf);
        
        // 渲染静默之刃方块爆破裂痕
        renderBladeLineMarks(gameTime, partialTick, camPos, poseStack, buf);
    }
    
    
    /** 渲染重斩击多层错位扩散圆 */
    private static void renderPulseCircles(long gameTime, float partialTick, Vec3 camPos, 
                                          PoseStack poseStack, MultiBufferSource.BufferSource buf) {
        if (PULSE_DATA.isEmpty()) return;
        
        Iterator<Map.Entry<Integer, PulseData>> it = PULSE_DATA.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<Integer, PulseData> entry = it.next();
            PulseData pd = entry.getValue();
            long baseElapsed = gameTime - pd.startTick;
            
            // 清理过期数据
            if (baseElapsed > PULSE_TOTAL_TICKS + PULSE_LAYER_OFFSET) {
                it.remove();
                continue;
            }
            
            // 渲染2层错位效果
            for (int layer = 0; layer < 2; layer++) {
                // Apply 3-tick offset between layers
                long elapsed = baseElapsed - layer * PULSE_LAYER_OFFSET;
                
                // 跳过未开始或已结束的层
                if (elapsed < 0) continue;
                // A layer is drawn only for elapsed 0 to 19, so layer 1 covers baseElapsed 3 to
                // 22.
                if (elapsed >= PULSE_TOTAL_TICKS) continue;
                
                float radius, alpha;
                
                // Example: elapsed 5 gives progress 0.5 and radius 0.1 + 1.4 × 0.5 = 0.8 at alpha
                // 0.9. Elapsed 15 gives retract progress 0.5, the same radius 0.8, and alpha 0.35.
                // Alpha steps down from 0.9 to 0.7 when retraction starts at elapsed 10.
                if (elapsed < PULSE_EXPAND_TICKS) {
                    // 扩散阶段 - 半径 0.1 到 1.5
                    float progress = (float)elapsed / PULSE_EXPAND_TICKS;
                    radius = PULSE_MIN_RADIUS + (PULSE_MAX_RADIUS - PULSE_MIN_RADIUS) * progress;
                    alpha = 0.9f;
                } else {
                    // 收缩阶段 - 半径 1.5 到 0.1, alpha 0.7 到 0.0
                    float progress = (float)(elapsed - PULSE_EXPAND_TICKS) / PULSE_RETRACT_TICKS;
                    radius = PULSE_MAX_RADIUS - (PULSE_MAX_RADIUS - PULSE_MIN_RADIUS) * progress;
                    alpha = 0.7f * (1f - progress);
                }
                
                // The push here and the pop after drawing bracket the translate and rotate, so
                // each layer starts again from the event's pose. The offset is relative to the
                // camera and adds 0.5 on every axis, which puts integer block coordinates at the
                // block's centre.
                poseStack.m_85836_();
                poseStack.m_85837_(pd.x + 0.5 - camPos.f_82479_, pd.y + 0.5 - camPos.f_82480_, pd.z + 0.5 - camPos.f_82481_);
                // 轻微旋转增加动态感
                poseStack.m_252781_(Axis.f_252436_.m_252977_((gameTime + partialTick) * 0.5f));
                renderCircleCropped(buf, poseStack.m_85850_().m_252922_(), PULSE_TEX, radius, alpha);
                poseStack.m_85849_();
            }
        }
    }
    
    /** 渲染矿物扩散波纹 */
    private static void renderOreRings(long gameTime, float partialTick, Vec3 camPos, 
                                       PoseStack poseStack, MultiBufferSource.BufferSource buf) {
        if (ORE_RING_DATA.isEmpty()) return;
        
        Iterator<Map.Entry<Integer, OreRingData>> it = ORE_RING_DATA.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<Integer, OreRingData> entry = it.next();
            OreRingData ord = entry.getValue();
            long elapsed = gameTime - ord.startTick;
            
            // Entries with elapsed up to 20 are drawn; at 21 they are removed.
            if (elapsed > ORE_RING_TICKS) {
                it.remove();
                continue;
            }
            
            // Example: elapsed 16 gives progress 0.8, radius 0.5 + 7.5 × 0.8 = 6.5 and alpha 1 -
            // 0.2 / 0.4 = 0.5. At elapsed 20 the radius reaches 8 and alpha reaches 0.
            float progress = Math.min(1f, (float)elapsed / ORE_RING_TICKS);
            float radius = ORE_RING_MIN_RADIUS + (ORE_RING_MAX_RADIUS - ORE_RING_MIN_RADIUS) * progress;
            
            // 60%开始淡出
            float alpha = progress < ORE_RING_FADE_START ? 1f : 1f - (progress - ORE_RING_FADE_START) / (1f - ORE_RING_FADE_START);
            
            poseStack.m_85836_();
            // Unlike the pulse, x and z are used as stored and only y is lifted by 0.1. The spin
            // of 2.5 per tick is five times the pulse's rate.
            poseStack.m_85837_(ord.x - camPos.f_82479_, ord.y + 0.1 - camPos.f_82480_, ord.z - camPos.f_82481_);
            // 波纹旋转
            poseStack.m_252781_(Axis.f_252436_.m_252977_((gameTime + partialTick) * 2.5f));
            renderCircleCropped(buf, poseStack.m_85850_().m_252922_(), WAVE_TEX, radius, alpha);
            poseStack.m_85849_();
        }
    }
    
    /** 渲染水平放置的圆形纹理 - 用于扩散圆和扩散波纹 */
    private static void renderCircleCropped(MultiBufferSource.BufferSource src, Matrix4f m, ResourceLocation tex, 
                                           float r, float a) {
        // Writes one quad spanning -r to r on both x and z, with the +z edge 0.05 higher than the
        // -z edge. The texture's v runs from 0 at -z to 1 at +z, and its u from 0 at -x to 1 at
        // +x.
        VertexConsumer c = src.m_6299_(RenderType.m_234338_(tex));
        c.m_252986_(m, -r, 0, -r).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, -r, 0.05f, r).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, r, 0.05f, r).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, r, 0, -r).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        src.m_109912_(RenderType.m_234338_(tex));
    }
    
    /** 渲染水平放置的圆形纹理，纹理水平镜像 */
    private static void renderCircleFlipped(MultiBufferSource.BufferSource src, Matrix4f m, ResourceLocation tex, 
                                           float r, float a) {
        // Uses the same corners and heights as renderCircleCropped, but with u swapped between 0
        // and 1, so the texture is mirrored along x.
        VertexConsumer c = src.m_6299_(RenderType.m_234338_(tex));
        c.m_252986_(m, -r, 0, -r).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, -r, 0.05f, r).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, r, 0.05f, r).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, r, 0, -r).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        src.m_109912_(RenderType.m_234338_(tex));
    }
    
    /** 渲染竖直放置的纹理四边形 */
    private static void renderBladeVertical(MultiBufferSource.BufferSource src, Matrix4f m, ResourceLocation tex, 
                                           float h, float a) {
        // 静默之刃裂痕稍微扁平
        float r = h * 0.65f;
        // The quad is centred on the origin in its local XY plane, h tall and 1.3 × h wide; for
        // example, h = 2 spans y -1 to 1 and x -1.3 to 1.3. v = 1 sits on the bottom edge, so the
        // texture is drawn upright.
        VertexConsumer c = src.m_6299_(RenderType.m_234338_(tex));
        c.m_252986_(m, -r, -h / 2, 0).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, -r, h / 2, 0).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, r, h / 2, 0).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, r, -h / 2, 0).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
        src.m_109912_(RenderType.m_234338_(tex));
    }

    
    /** 静默之刃方块爆破裂痕渲染 */
    private static void renderBladeLineMarks(long gameTime, float partialTick, Vec3 camPos, 
                                             PoseStack poseStack, MultiBufferSource.BufferSource buf) {
        if (BLADE_LINE_DATA.isEmpty()) return;
        
        Iterator<Map.Entry<Integer, BladeLineData>> it = BLADE_LINE_DATA.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<Integer, BladeLineData> entry = it.next();
            BladeLineData bd = entry.getValue();
            long elapsed = gameTime - bd.startTick;
            
            // Tick 60 is the last one drawn. Alpha is 1 - elapsed / 60, so it is 0.5 at elapsed 30
            // and 0 at 60.
            if (elapsed > BLADE_LINE_TICKS) {
                it.remove();
                continue;
            }
            
            float progress = (float)elapsed / BLADE_LINE_TICKS;
            float alpha = 1f * (1f - progress); // 从完全不透明线性淡出
            
            poseStack.m_85836_();
            poseStack.m_85837_(bd.x - camPos.f_82479_, bd.y - camPos.f_82480_, bd.z - camPos.f_82481_);
            
            // Rotate around the Y axis to face the camera
            float angleY = (float)Math.atan2(camPos.f_82479_ - bd.x, camPos.f_82481_ - bd.z);
            poseStack.m_252781_(Axis.f_252436_.m_252961_(angleY));
            
            renderBladeVertical(buf, poseStack.m_85850_().m_252922_(), BLADE_LINE_TEX, bd.height, alpha);
            poseStack.m_85849_();
        }
    }

    
    /** 触发重斩击多层扩散圆 */
    public static void triggerHeavyPulse(double x, double y, double z, long currentTick) {
        // Re-triggering at the same x and z restarts the effect from currentTick instead of adding
        // a second one.
        PULSE_DATA.put(positionKey(x, z), new PulseData(currentTick, x, y, z));
    }
    
    /** 触发矿物扩散波纹 */
    public static void triggerOreSpreadRing(double x, double y, double z, long currentTick) {
        ORE_RING_DATA.put(positionKey(x, z), new OreRingData(currentTick, x, y, z));
    }
    
    /** 触发静默之刃方块爆破裂痕 */
    public static void triggerBladeLineMark(double x, double y, double z, float height, long currentTick) {
        // height sets the quad's full height and, scaled by 0.65, its half-width.
        BLADE_LINE_DATA.put(positionKey(x, z), new BladeLineData(currentTick, x, y, z, height));
    }
}
