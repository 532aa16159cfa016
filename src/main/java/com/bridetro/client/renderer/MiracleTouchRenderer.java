/*
 * Queues short-lived vertical light beams and draws them each time the level-stage render event
 * reaches the after-particles stage. triggerBeam records a world-space start point, end point and
 * start time. The handler ages each beam in level ticks, drops expired ones, and emits one or two
 * camera-facing quads per live beam into a shared buffer, which it flushes once at the end. quad
 * writes the four corners with fixed texture coordinates, normal and light, so all beam geometry
 * shares one texture layout.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bridetro", value = Dist.CLIENT)
public class MiracleTouchRenderer {

    private static final ResourceLocation BEAM_TEX =
            new ResourceLocation("minecraft",
                    "textures/entity/beacon_beam.png");

    private static class BeamInstance {
        final double sx, sy, sz;
        final double ex, ey, ez;
        final long   startTime;

        BeamInstance(double sx, double sy, double sz,
                     double ex, double ey, double ez, long startTime) {
            this.sx = sx; this.sy = sy; this.sz = sz;
            this.ex = ex; this.ey = ey; this.ez = ez;
            this.startTime = startTime;
        }
    }

    /**
     * Beams leave this list only through the handler's iterator, once their age reaches DURATION.
     */
    private static final List<BeamInstance> BEAMS = new ArrayList<>();
    /**
     * Lifetime in level ticks. The glow layer exists only for the first GLOW_DURATION ticks of it.
     */
    private static final int DURATION      = 30;
    private static final int GLOW_DURATION = 20;

    /**
     * Создаёт вертикальный луч над точкой (cx, cy, cz):
     * от высоты +5 до +0.5 блока. Параметры в блоках Майнкрафта.
     */
    public static void triggerBeam(double cx, double cy, double cz,
                                   long gameTime) {
        // The start is the upper point and the end the lower, giving a 4.5-block segment. gameTime
        // must use the same units as the level time read in the handler.
        BEAMS.add(new BeamInstance(
                cx,       cy + 5.0, cz,        // старт — 5 блоков выше
                cx,       cy + 0.5, cz,        // конец — 0.5 блока выше
                gameTime));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Returns before touching any render state when nothing is queued.
        if (BEAMS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        Vec3 camPos  = event.getCamera().m_90583_();
        // With no level, the time falls back to 0.
        long gameTime = mc.f_91073_ != null
                ? mc.f_91073_.m_46467_() : 0L;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buf =
                mc.m_91269_().m_110104_();

        // Луч рисуем без проверки глубины
        RenderSystem.disableDepthTest();

        poseStack.m_85836_();
        // Shifting by minus the camera position lets the quads be given in world coordinates while
        // the matrix makes them camera-relative.
        poseStack.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

        Iterator<BeamInstance> it = BEAMS.iterator();
        while (it.hasNext()) {
            BeamInstance b = it.next();
            long age = gameTime - b.startTime;

            // Expired beams are removed through the iterator so the list can shrink during the
            // loop.
            if (age >= DURATION) {
                it.remove();
                continue;
            }

            // Плавное затухание
            float progress = (float) age / DURATION;
            // Alpha falls quadratically; for example, age 15 gives progress 0.5 and alpha 0.75.
            float alpha = 1.0f - progress * progress;
            // The first three ticks override the curve with a linear ramp of 0, 0.33 and 0.67. At
            // age 3 the curve already gives 0.99, so the two join almost seamlessly.
            if (age < 3) alpha = age / 3.0f; // быстрый фейд-ин

            double sx = b.sx, sy = b.sy, sz = b.sz;
            double ex = b.ex, ey = b.ey, ez = b.ez;

            // Направление луча
            Vec3 dir   = new Vec3(ex - sx, ey - sy, ez - sz);
            double len = dir.m_82553_();
            // Skips beams whose endpoints nearly coincide, because their direction couldn't be
            // normalized. Beams from triggerBeam, the only way to add one, are always 4.5 long.
            if (len < 0.1) continue;
            dir = dir.m_82541_();

            // Центр луча
            Vec3 mid = new Vec3(
                    (sx + ex) * 0.5,
                    (sy + ey) * 0.5,
                    (sz + ez) * 0.5);

            // Вектор взгляда — billboard ориентация
            Vec3 toCam = new Vec3(
                    camPos.f_82479_ - mid.f_82479_,
                    camPos.f_82480_ - mid.f_82480_,
                    camPos.f_82481_ - mid.f_82481_);

            // Перпендикуляр к лучу и к направлению на камеру
            Vec3 right = dir.m_82537_(toCam).m_82541_();
            // right is perpendicular to both the beam and the line to the camera, so the quad
            // turns around the beam axis to face the viewer. When the camera lies on the beam's
            // line the cross product vanishes, and a fixed x axis is used instead.
            if (right.m_82556_() < 0.01) {
                right = new Vec3(1, 0, 0);
            }

            // Мерцание через синус — живой луч
            float pulse = 0.9f + 0.1f * (float)
                    Math.sin(gameTime * 0.2f + b.startTime);

            // ── Основной луч (ядро) ──
            // Тонкий и яркий
            float r = 1.0f * pulse;
            float g = 1.0f * pulse;
            float bCol = 1.0f * pulse;
            // A half-width of 0.05 gives a core 0.1 blocks wide. pulse keeps the white tint
            // between 0.8 and 1.0, and adding startTime to the phase makes beams flicker out of
            // step.
            double hw = 0.05; // полуширина — тонкий

            // rw spans the half-width along right. The corners go start−rw, end−rw, end+rw,
            // start+rw, tracing around the quad.
            Vec3 rw = right.m_82490_(hw);
            VertexConsumer vc =
                    buf.m_6299_(RenderType.m_234338_(BEAM_TEX));
            quad(vc, poseStack,
                    sx - rw.f_82479_, sy - rw.f_82480_, sz - rw.f_82481_,
                    ex - rw.f_82479_, ey - rw.f_82480_, ez - rw.f_82481_,
                    ex + rw.f_82479_, ey + rw.f_82480_, ez + rw.f_82481_,
                    sx + rw.f_82479_, sy + rw.f_82480_, sz + rw.f_82481_,
                    r, g, bCol, alpha);

            // ── Тонкое свечение в первые 20 тиков ──
            if (age < GLOW_DURATION) {
                // The glow fades on top of the main alpha. For example, age 10 gives alpha ≈ 0.889
                // and then 0.889·0.3·0.5 ≈ 0.133, reaching zero at age 20, where the layer stops.
                float glowAlpha = alpha * 0.3f
                        * (1.0f - (float) age / GLOW_DURATION);
                // A half-width of 0.2 makes the glow four times as wide as the core.
                double gw = 0.2; // полуширина — чуть шире основного
                Vec3 gwv = right.m_82490_(gw);
                VertexConsumer glowVc =
                        buf.m_6299_(
                                RenderType.m_234338_(BEAM_TEX));
                quad(glowVc, poseStack,
                        sx - gwv.f_82479_, sy - gwv.f_82480_, sz - gwv.f_82481_,
                        ex - gwv.f_82479_, ey - gwv.f_82480_, ez - gwv.f_82481_,
                        ex + gwv.f_82479_, ey + gwv.f_82480_, ez + gwv.f_82481_,
                        sx + gwv.f_82479_, sy + gwv.f_82480_, sz + gwv.f_82481_,
                        r, g, bCol, glowAlpha);
            }
        }

        // Pops before flushing so the stack is back at its entry depth.
        poseStack.m_85849_();

        RenderSystem.enableDepthTest();
        // Flushes once per handler run, after all beams are queued, using the same render type as
        // every quad.
        buf.m_109912_(RenderType.m_234338_(BEAM_TEX));
    }

    // ── Четырёхугольник в мировых координатах ─────────────────────────────

    private static void quad(
            VertexConsumer vc, PoseStack poseStack,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            double x3, double y3, double z3,
            double x4, double y4, double z4,
            float r, float g, float b, float a) {

        // U поперёк луча (0/1), V вдоль луча
        vc.m_252986_(poseStack.m_85850_().m_252922_(),
                        (float) x1, (float) y1, (float) z1)
                .m_85950_(r, g, b, a)
                .m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();

        // Texture coordinates run (0,1), (0,0), (1,0), (1,1) over corners at start, end, end,
        // start. So V is 1 at the start point and 0 at the end point, and U is 0 on the −right
        // side and 1 on the +right side. Every corner also gets the same upward normal, overlay
        // and light value.
        vc.m_252986_(poseStack.m_85850_().m_252922_(),
                        (float) x2, (float) y2, (float) z2)
                .m_85950_(r, g, b, a)
                .m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();

        vc.m_252986_(poseStack.m_85850_().m_252922_(),
                        (float) x3, (float) y3, (float) z3)
                .m_85950_(r, g, b, a)
                .m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();

        // The fourth corner closes the quad back at the start point on the +right side.
        vc.m_252986_(poseStack.m_85850_().m_252922_(),
                        (float) x4, (float) y4, (float) z4)
                .m_85950_(r, g, b, a)
                .m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }
}
