/*
 * Spawns ring-shaped particle bursts on the client for each queued wave, driven only by the world
 * time. activate adds a Wave to a shared list. Each time the level-stage render event reaches the
 * after-particles stage, the handler measures each wave's age in level ticks and emits up to three
 * layered rings whose radii grow with that age. Waves older than 20 ticks are dropped after the
 * loop. Only the age is checked, so the full batch is emitted every time the event fires, not once
 * per tick.
 */
package com.bridetro.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bridetro", value = Dist.CLIENT)
public class GiantPostSpinRenderer {

    /**
     * Immutable record of one burst. startTime must use the same units as the level time read in
     * the handler, because the two are subtracted.
     */
    private static class Wave {
        final Vec3   center;
        final double maxRadius;
        final double depth;
        final long   startTime;

        Wave(Vec3 center, double maxRadius, double depth, long startTime) {
            this.center    = center;
            this.maxRadius = maxRadius;
            this.depth     = depth;
            this.startTime = startTime;
        }
    }

    /**
     * Copy-on-write, so activate can add while the handler iterates. The for-each loop walks a
     * snapshot, and removal is deferred until after the loop.
     */
    private static final CopyOnWriteArrayList<Wave> ACTIVE =
            new CopyOnWriteArrayList<>();

    /**
     * maxRadius sets the scale of every ring, and time marks tick zero of the 20-tick timeline.
     */
    public static void activate(Vec3 center, double maxRadius,
                                double depth, long time) {
        ACTIVE.add(new Wave(center, maxRadius, depth, time));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc    = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level there is nothing to spawn into, so the waves are left untouched until a
        // level exists.
        if (level == null) return;
        long now = level.m_46467_();

        List<Wave> expired = new ArrayList<>();

        for (Wave wave : ACTIVE) {
            long elapsed = now - wave.startTime;

            // Ages 0 through 20 inclusive are drawn. Older waves are only collected here, so the
            // iteration is not disturbed.
            if (elapsed > 20) {
                expired.add(wave);
                continue;
            }

            // pt drives three overlapping phases, 0–10, 10–20 and 5–15, so at pt 10 both the first
            // and second rings spawn in the same pass.
            int pt   = (int) elapsed;
            double gy = wave.center.f_82480_;

            // ══════════════════════════════════
            // ГОЛУБАЯ ВОЛНА (0–10 тиков)
            // Короткая, резкая, читаемая
            // ══════════════════════════════════
            if (pt <= 10) {
                // The radius grows linearly to 1.5 × maxRadius by pt 10. For example, maxRadius 8
                // at pt 5 gives 6.0, and count = max(50, min(800, (int)(π·6·2.5) = 47)) = 50, so
                // small rings keep a floor of 50 particles.
                double w1r = wave.maxRadius * 1.5 * pt / 10.0;
                int count  = Math.max(50, Math.min(800,
                        (int)(Math.PI * w1r * 2.5)));

                for (int i = 0; i < count; i++) {
                    // Angles are evenly spaced, plus up to 0.2 rad of random jitter so the ring
                    // looks less regular.
                    double theta = 2.0 * Math.PI * i / count
                            + Math.random() * 0.2;

                    double px = wave.center.f_82479_ + w1r * Math.cos(theta);
                    double pz = wave.center.f_82481_ + w1r * Math.sin(theta);
                    double py = gy + (Math.random() - 0.5);

                    // Velocity points radially outward with magnitude 0.15, so particles keep
                    // drifting away from the centre.
                    double vx = Math.cos(theta) * 0.15;
                    double vz = Math.sin(theta) * 0.15;

                    level.m_6493_(ParticleTypes.f_123810_,
                            true,
                            px, py, pz,
                            vx, (Math.random() - 0.5) * 0.04, vz);
                }
            }

            // ══════════════════════════════════
            // СОЛНЕЧНОЕ КОЛЬЦО (10–20 тиков)
            // Начинается в момент окончания
            // голубой волны
            // ══════════════════════════════════
            if (pt >= 10) {
                // Progress restarts at 0 on pt 10, so this ring grows from the centre out to
                // exactly maxRadius at pt 20.
                double w2Progress =
                        Math.min(1.0, (pt - 10) / 10.0);
                double w2r       = wave.maxRadius * w2Progress;
                // The ripple phase runs from 0 to 4π, which is two full sine cycles over the ten
                // ticks.
                double ripplePhase = w2Progress * Math.PI * 4.0;

                int count = Math.max(60, Math.min(800,
                        (int)(Math.PI * w2r * 2.5)));

                for (int i = 0; i < count; i++) {
                    double theta = 2.0 * Math.PI * i / count;

                    double px = wave.center.f_82479_ + w2r * Math.cos(theta);
                    double pz = wave.center.f_82481_ + w2r * Math.sin(theta);

                    // Высота и скорость зависят от фазы ряби
                    double spread = 0.3 + 0.4 * Math.random();
                    // rise stays within 0–0.6 and sets the spawn height and both speeds. For
                    // example, pt 12 gives progress 0.2, phase 0.8π, sin ≈ 0.588 and rise ≈ 0.476.
                    double rise   = Math.sin(ripplePhase) * 0.3 + 0.3;
                    double py     = gy + rise * spread;

                    double vx = Math.cos(theta)
                            * (0.06 + 0.02 * rise);
                    double vz = Math.sin(theta)
                            * (0.06 + 0.02 * rise);
                    double vy = 0.04 * rise
                            + 0.02 * Math.random();

                    level.m_6493_(ParticleTypes.f_123810_,
                            true,
                            px, py, pz,
                            vx, vy, vz);
                }
            }

            // ══════════════════════════════════
            // ЯЧЕЙКИ НА ГРАНИЦЕ (5–15 тиков)
            // Расширяются от центра
            // к границе зоны
            // ══════════════════════════════════
            if (pt >= 5 && pt <= 15) {
                // This ring starts at radius 0 on pt 5 and reaches 1.15 × maxRadius at pt 15,
                // slightly past the other rings' final size. Its particles only rise slowly and
                // have no outward speed.
                double w3Progress =
                        Math.min(1.0, (pt - 5) / 10.0);
                double w3r = wave.maxRadius * w3Progress * 1.15;

                // The count is clamped between 20 and 200 particles.
                int outerCount = Math.max(20, Math.min(200,
                        (int)(Math.PI * w3r * 2.0)));

                for (int i = 0; i < outerCount; i++) {
                    double theta  = 2.0 * Math.PI * i / outerCount;
                    double px     = wave.center.f_82479_
                            + w3r * Math.cos(theta);
                    double pz     = wave.center.f_82481_
                            + w3r * Math.sin(theta);
                    double py     = gy + 0.1 + Math.random() * 0.3;

                    level.m_6493_(ParticleTypes.f_123766_,
                            true,
                            px, py, pz,
                            0.0, 0.02, 0.0);
                }
            }
        }

        // Removes every wave collected as expired during this pass.
        ACTIVE.removeAll(expired);
    }
}
