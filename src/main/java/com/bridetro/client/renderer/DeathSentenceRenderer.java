/*
 * Draws a red rune that grows over time, with tilted sub-rings circling it, and spawns glow
 * particles around it once it has formed. A caller passes the rune's age, ring count and world
 * position on each call. The star and ring line geometry is built once on the first render and
 * kept in static lists. Every frame it is redrawn through the pose stack with a scale, spin and
 * alpha derived from ageTicks. The star and all rings share one texture buffer, which is flushed
 * once after all of them are queued. A static counter shared by every call paces particle
 * spawning.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.init.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

/**
 * 死刑判决符文渲染
 * 渲染：随时间增大的十二芒星符文 + 旋转光圈 + 粒子
 * 分阶段：0-80t 符文逐渐成形 / 80t 后生成粒子 / 300t 后 20t 内淡出
 */
public class DeathSentenceRenderer {

    /**
     * Has no namespace, so it resolves in the default "minecraft" namespace; both the star and the
     * rings draw with it.
     */
    private static final ResourceLocation ENCHANT_GLYPH_TEX =
            new ResourceLocation("textures/particle/effect_7.png");
    private static final ResourceLocation BEAM_TEX =
            new ResourceLocation("minecraft", "textures/entity/beacon_beam.png");

    // 鲜红色
    private static final float STAR_R = 0.8f, STAR_G = 0.13f, STAR_B = 0.13f;
    /**
     * Darker red used only by renderAux, so the rings read as secondary to the star.
     */
    private static final float AUX_R = 0.55f, AUX_G = 0.07f, AUX_B = 0.07f;
    private static final float LASER_R = 0.67f, LASER_G = 0.13f, LASER_B = 0.13f;

    // 灰 -> 深红 -> 橙红 -> 焚烧橙
    private static final float[][] BEAM_COLORS = {
            {0.5f, 0.5f, 0.5f},
            {0.67f, 0.2f, 0.2f},
            {0.87f, 0.33f, 0.2f},
            {1.0f, 0.53f, 0.27f},
    };

    /**
     * Cached unit-size geometry; ensureSegs treats a null starSegs as "not built" and fills both
     * lists together.
     */
    private static List<WitherRenderer.Segment> starSegs;
    private static List<WitherRenderer.Segment> auxSegs;
    /**
     * Incremented once per render call whether or not particles spawn; spawnParticles uses it as a
     * modulo clock, and because it is static every rendered rune advances the same counter.
     */
    private static int particleCounter = 0;

    /**
     * Called first in render, so the geometry exists before any draw; later calls return at once.
     */
    private static void ensureSegs() {
        if (starSegs != null) return;
        starSegs = genStar();
        auxSegs = genAux();
    }

    // 十二芒星 + 同心圆 + 十字 + 对角短线（共享 effect_7.png）
    private static List<WitherRenderer.Segment> genStar() {
        List<WitherRenderer.Segment> list = new ArrayList<>();
        // Unit radius; the final on-screen size comes from the pose scale applied in renderStar.
        float s = 1.0f;
        int arms = 12;
        for (int i = 0; i < arms; i++) {
            // Steps by one twelfth of a full turn, so arm i=3 lies at π/2.
            float ang = (float)(2 * Math.PI * i / arms);
            float ca = Mth.m_14089_(ang), sa = Mth.m_14031_(ang);
            // 2 根主笔画（从心到顶点）
            for (int oi = -1; oi <= 1; oi += 2) {
                // The same offset vector is added to both endpoints, so oi=-1 and oi=+1 give two
                // parallel strokes on either side of the arm line.
                float offset = oi * 0.03f * s;
                WitherRenderer.segmentize(list,
                        offset * -sa, offset * ca,
                        s * ca + offset * -sa, s * sa + offset * ca,
                        10, 4);
            }
            // 尖角
            float tipR = s * 1.05f;
            // Two short strokes from the arm end to points at radius 1.05, turned ±0.08 rad, form
            // a small arrowhead at each tip.
            float tipAng1 = ang + 0.08f, tipAng2 = ang - 0.08f;
            WitherRenderer.segmentize(list, s * ca, s * sa,
                    tipR * Mth.m_14089_(tipAng1), tipR * Mth.m_14031_(tipAng1), 6, 4);
            WitherRenderer.segmentize(list, s * ca, s * sa,
                    tipR * Mth.m_14089_(tipAng2), tipR * Mth.m_14031_(tipAng2), 6, 4);
        }
        // 同心圆
        for (int k = 0; k < 7; k++) {
            // Seven rings with radii 0.12, 0.22 … 0.72 (k=6 gives 0.12+0.60).
            float r = s * (0.12f + k * 0.10f);
            int pts = 32;
            // Starts at (r, 0) and runs j from 1 to 32, so the last chord closes the ring back on
            // its first point.
            float px = r, pz = 0;
            for (int j = 1; j <= pts; j++) {
                float a = (float)(2 * Math.PI * j / pts);
                float nx = r * Mth.m_14089_(a), nz = r * Mth.m_14031_(a);
                WitherRenderer.segmentize(list, px, pz, nx, nz, 4, 4);
                px = nx; pz = nz;
            }
        }
        // 十字
        WitherRenderer.segmentize(list, -0.15f * s, 0, 0.15f * s, 0, 8, 4);
        WitherRenderer.segmentize(list, 0, -0.15f * s, 0, 0.15f * s, 8, 4);
        // 对角
        for (int d = 0; d < 4; d++) {
            // Four directions: π/4 plus k quarter turns, i.e. 45°, 135°, 225° and 315°.
            float a = (float)(Math.PI / 4 + Math.PI / 2 * d);
            for (int k = 0; k < 8; k++) {
                // Dashes start at 0.03, 0.045 … 0.135 and are each 0.04 long, so neighbours
                // overlap (0.03–0.07 and 0.045–0.085).
                float r = s * (0.03f + k * 0.015f);
                WitherRenderer.segmentize(list,
                        r * Mth.m_14089_(a), r * Mth.m_14031_(a),
                        (r + 0.04f * s) * Mth.m_14089_(a), (r + 0.04f * s) * Mth.m_14031_(a), 4, 4);
            }
        }
        return list;
    }

    // 旋转光圈（共享 effect_7.png）
    // 8 段外圆弧 + 8 外刺 + 6 菱形 + 12 段波浪环 + 十字
    private static List<WitherRenderer.Segment> genAux() {
        List<WitherRenderer.Segment> list = new ArrayList<>();
        float s = 1.0f;
        // 外圆弧与外刺
        int n = 8;
        for (int i = 0; i < n; i++) {
            float a1 = (float)(2 * Math.PI * i / n);
            // Each eighth of the circle is one straight chord from a1 to a2; the spike then runs
            // outward from the a1 point to 1.15 times the radius.
            float a2 = (float)(2 * Math.PI * (i + 1) / n);
            WitherRenderer.segmentize(list,
                    s * Mth.m_14089_(a1), s * Mth.m_14031_(a1),
                    s * Mth.m_14089_(a2), s * Mth.m_14031_(a2), 12, 3);
            float ca = Mth.m_14089_(a1), sa = Mth.m_14031_(a1);
            WitherRenderer.segmentize(list, s * ca, s * sa,
                    s * 1.15f * ca, s * 1.15f * sa, 6, 3);
        }
        // 6 菱形
        for (int i = 0; i < 6; i++) {
            float a = (float)(2 * Math.PI * i / 6.0);
            // Six diamonds, one every 60°, centred at radius 0.65; the four edges go top → right →
            // bottom → left around a half-diagonal of 0.10.
            float r = s * 0.65f;
            float cx = r * Mth.m_14089_(a), cz = r * Mth.m_14031_(a);
            float size = s * 0.10f;
            WitherRenderer.segmentize(list, cx, cz + size, cx + size, cz, 4, 3);
            WitherRenderer.segmentize(list, cx + size, cz, cx, cz - size, 4, 3);
            WitherRenderer.segmentize(list, cx, cz - size, cx - size, cz, 4, 3);
            WitherRenderer.segmentize(list, cx - size, cz, cx, cz + size, 4, 3);
        }
        // 12 段波浪环
        for (int i = 0; i < 12; i++) {
            float a = (float)(2 * Math.PI * i / 12.0);
            // The radius wobbles between 0.30 and 0.40 using i*3.0 as the wave input; 0.524 is
            // about 2π/12, so each segment ends at the angle of the next point.
            float r = s * 0.35f + s * 0.05f * Mth.m_14031_(i * 3.0f);
            float r2 = s * 0.35f + s * 0.05f * Mth.m_14031_((i + 1) * 3.0f);
            WitherRenderer.segmentize(list, r * Mth.m_14089_(a), r * Mth.m_14031_(a),
                    r2 * Mth.m_14089_(a + 0.524f), r2 * Mth.m_14031_(a + 0.524f), 4, 3);
        }
        // 十字
        WitherRenderer.segmentize(list, -0.08f * s, 0, 0.08f * s, 0, 4, 3);
        WitherRenderer.segmentize(list, 0, -0.08f * s, 0, 0.08f * s, 4, 3);
        return list;
    }

    /**
     * Ages below 80 scale the star up, ages above 300 fade everything, and the particles need
     * ageTicks > 80 with expired false.
     */
    public static void render(MultiBufferSource.BufferSource buf, PoseStack poseStack,
                               long gameTime, float partialTick, long ageTicks,
                               int circleCount, boolean expired, float scale, double x, double y, double z) {
        ensureSegs();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        // 符文大小随时间增长
        float t = Math.min(ageTicks / 80.0f, 1.0f);
        // Linear growth: at age 40, t = 0.5 and the star is at half scale; from age 80 it stays at
        // full scale.
        float starScale = scale * t;

        // Driven by game time rather than age, so every rune spins in the same phase.
        float rotation = (gameTime + partialTick) * 0.05f;
        // Ring speed factor rises from 0.05 at age 0 to 0.40 at age 300; age 150 gives 0.225.
        float auxRotSpeed = 0.05f + 0.35f * Math.min(ageTicks / 300.0f, 1.0f);
        float alpha = 1.0f;
        // Fades over 20 ticks: age 310 gives alpha 0.5, and age 320 or later gives 0.
        if (ageTicks > 300) {
            alpha = Math.max(0.0f, 1.0f - (ageTicks - 300.0f) / 20.0f);
        }

        // 渲染主星（共享 effect_7.png）
        VertexConsumer c = buf.m_6299_(RenderType.m_234338_(ENCHANT_GLYPH_TEX));
        renderStar(c, poseStack, starScale, rotation, alpha);

        // 渲染旋转光圈
        for (int i = 0; i < circleCount; i++) {
            // Rings sit a third of a turn apart (i=1 at 2π/3), so more than three circles land on
            // the same positions.
            float auxAngle = (float)(2 * Math.PI * i / 3.0);
            // Spin angle = (age + partialTick) × 0.025 × speed factor; the factor itself grows
            // with age, so the spin accelerates.
            renderAux(c, poseStack, auxAngle, (ageTicks + partialTick) * 0.05f * auxRotSpeed * 0.5f, alpha, starScale);
        }
        // The star and the rings all share the consumer c, so this single flush draws them
        // together.
        buf.m_109912_(RenderType.m_234338_(ENCHANT_GLYPH_TEX));
        particleCounter++;

        // ---- 成形后粒子 ----
        if (ageTicks > 80 && !expired) {
            // After age 80, starScale equals the full scale, so particles are placed relative to
            // the finished rune.
            spawnParticles(level, poseStack, gameTime, ageTicks, circleCount, starScale, x, y, z);
        }
    }

    // 主星：按 starScale 缩放并绕 Y 轴旋转
    private static void renderStar(VertexConsumer c,
                                    PoseStack ps, float scale, float rot, float alpha) {
        // At age 0, starScale is 0, so nothing is drawn until the scale reaches 0.01.
        if (starSegs == null || starSegs.isEmpty() || scale < 0.01f) return;
        // Push and pop are paired, so the rotation and scale never leak into the caller's pose.
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252961_(rot));
        ps.m_85841_(scale, scale, scale);
        Matrix4f m = ps.m_85850_().m_252922_();
        for (WitherRenderer.Segment seg : starSegs) {
            WitherRenderer.renderSegmentQuad(c, m,
                    seg.x1, seg.y1, seg.z1, seg.x2, seg.y2, seg.z2,
                    STAR_R, STAR_G, STAR_B, alpha * 0.80f, 0.025f);
        }
        ps.m_85849_();
    }

    // 旋转光圈：距中心 1.8 倍主缩放，0.45 倍尺寸
    private static void renderAux(VertexConsumer c,
                                   PoseStack ps, float auxAngle, float rot, float alpha, float mainScale) {
        if (auxSegs == null || auxSegs.isEmpty()) return;

        // 光圈中心位置
        float dist = mainScale * 1.8f;
        float cx = dist * Mth.m_14089_(auxAngle);
        float cz = dist * Mth.m_14031_(auxAngle);
        float auxSize = mainScale * 0.45f;

        ps.m_85836_();
        ps.m_252880_(cx, 0.0f, cz);
        // 绕 Y 轴转向，再绕 X 轴倾斜 45°，最后绕 Z 轴自转
        float tiltAngle = (float) Math.toDegrees(auxAngle) - 90.0f;
        ps.m_252781_(Axis.f_252436_.m_252977_(tiltAngle));
        ps.m_252781_(Axis.f_252529_.m_252977_(45.0f));
        ps.m_252781_(Axis.f_252403_.m_252961_(rot));
        ps.m_85841_(auxSize, auxSize, auxSize);
        Matrix4f m = ps.m_85850_().m_252922_();
        for (WitherRenderer.Segment seg : auxSegs) {
            WitherRenderer.renderSegmentQuad(c, m,
                    seg.x1, seg.y1, seg.z1, seg.x2, seg.y2, seg.z2,
                    AUX_R, AUX_G, AUX_B, alpha * 0.70f, 0.020f);
        }
        ps.m_85849_();
    }

    // ---- 成形后粒子：密度随时间增加 ----
    private static void spawnParticles(ClientLevel level, PoseStack poseStack,
                                         long gameTime, long ageTicks, int circleCount, float scale,
                                         double x, double y, double z) {
        // Density is one step per 20 ticks, capped at 40, and sets the spawn interval 5 -
        // density/10: age 100 spawns every 5th call, age 400 every 3rd, and age 800 or more every
        // call.
        int density = (int)(ageTicks / 20.0f);
        if (density > 40) density = 40;
        if (particleCounter % Math.max(1, 5 - density / 10) != 0) return;

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        RandomSource rand = level.f_46441_;
        // 在每个光圈背后的随机位置生成粒子
        float mainScale = scale;
        // Uses at most three rings, matching the three positions render places rings on.
        for (int i = 0; i < Math.min(circleCount, 3); i++) {
            float auxAngle = (float)(2 * Math.PI * i / 3.0);
            float dist = mainScale * 1.8f;
            float ax = dist * Mth.m_14089_(auxAngle);
            float az = dist * Mth.m_14031_(auxAngle);

            // Half a turn from the ring's angle, so particles appear on the opposite side of the
            // centre.
            float backAngle = auxAngle + (float) Math.PI;
            // Particles spawn around the rune at (x, y, z), on the far side at 3× scale with ±0.75
            // jitter on each axis. The
            // velocity toward the ring is computed here, but the spawn call passes a fixed
            // color-like triple instead.
            float spawnR = mainScale * 3.0f;
            // With mainScale 2, spawnR is 6 before the random jitter is added.
            float sx = spawnR * Mth.m_14089_(backAngle) + (rand.m_188501_() - 0.5f) * 1.5f;
            float sz = spawnR * Mth.m_14031_(backAngle) + (rand.m_188501_() - 0.5f) * 1.5f;
            float sy = (rand.m_188501_() - 0.5f) * 1.5f;

            double velX = (ax - sx) * 0.02;
            double velY = -sy * 0.02 + 0.01;
            double velZ = (az - sz) * 0.02;

            // The spawn point is the rune's world position plus the local offset; the last three
            // arguments go to the particle as given.
            level.m_7106_(
                    ModParticles.GENERIC_GLOW.get(),
                    x + sx, y + sy, z + sz,
                    0.33, 0.07, 0.07
            );
        }
    }

    // ---- 最终光束粒子：从中心向下喷发 ----
    private static void spawnFinalBeamParticles(ClientLevel level, PoseStack poseStack,
                                                   long gameTime, long ageTicks, int circleCount, float scale) {
        // Indexes BEAM_COLORS 0–3: zero circles picks grey, and three or more picks burning
        // orange.
        int ci = Math.min(circleCount, 3);
        float[] col = BEAM_COLORS[ci];
        RandomSource rand = level.f_46441_;

        // Adds 2 particles per tick past 300 and caps at 60: age 310 gives 25, age 328 or later
        // gives 60, and age 297 or below gives zero or a negative count, so nothing spawns.
        int burstCount = 5 + (int)(ageTicks - 300) * 2;
        if (burstCount > 60) burstCount = 60;
        for (int i = 0; i < burstCount; i++) {
            // Random heading around the vertical, tilted up to 0.3 rad; the sideways speed is
            // scaled by a random 0.3–1.0 and the vertical one by 0.5–1.5.
            float ang = rand.m_188501_() * (float)Math.PI * 2.0f;
            float spread = rand.m_188501_() * 0.3f;
            double vx = Mth.m_14031_(spread) * Mth.m_14089_(ang) * (0.3 + rand.m_188500_() * 0.7);
            double vy = -Mth.m_14089_(spread) * (0.5 + rand.m_188500_() * 1.0);
            double vz = Mth.m_14031_(spread) * Mth.m_14031_(ang) * (0.3 + rand.m_188500_() * 0.7);
            // Every particle starts at the fixed local point (0, -0.5, 0); each final argument
            // blends half the velocity with half the colour channel.
            level.m_7106_(
                    ModParticles.GENERIC_GLOW.get(),
                    0.0, -0.5, 0.0,
                    vx * 0.5 + col[0] * 0.5,
                    vy * 0.5 + col[1] * 0.5,
                    vz * 0.5 + col[2] * 0.5
            );
        }
    }
}
