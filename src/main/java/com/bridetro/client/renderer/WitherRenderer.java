/*
 * Keeps four registries of timed ability effects: resonance waves, slam circles, death sentences
 * and cauldron beams. The trigger and add methods fill these registries, and each frame
 * onRenderLevelStage reads the level's game time and walks every registry, drawing each live entry
 * relative to the camera and removing entries that have expired. Waves and slam circles are drawn
 * as spinning textured quads through renderCircleCropped, beams as crossed vertical planes of the
 * beacon texture, and death sentences are handed to DeathSentenceRenderer. All start and expiry
 * ticks are compared against level game time, so callers must pass ticks from that clock. The
 * remaining helpers build ribbon quads from line segments.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side renders for Wither Heart abilities.
 *
 * Resonance Wave  — expanding circle at a fixed position.
 * Slam Circle     — circle that follows an entity, grows, then slams down with a beam of light.
 * Death Sentence  — circles above an entity, drawn by DeathSentenceRenderer.
 * Cauldron Beam   — beam of light rising from a position, fading out.
 */
@Mod.EventBusSubscriber(modid = "bridetro", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class WitherRenderer {

    // =========================================================================
    // Constants
    // =========================================================================

    private static final float TILT = 0.05f;

    // Resonance Wave
    private static final Map<Integer, WaveData> RESONANCE_WAVES = new ConcurrentHashMap<>();
    /**
     * A wave is drawn while its elapsed time is at most 15 ticks and is dropped on the first frame
     * after that.
     */
    private static final long WAVE_DURATION = 15;
    /**
     * Added to the stored y so the wave is centred one block above the position it was triggered
     * at.
     */
    private static final float WAVE_CHEST_OFFSET = 1.0f;

    // Slam Circles — one per entity
    private static final Map<Integer, SlamData> SLAM_CIRCLES = new ConcurrentHashMap<>();

    // Death Sentence — one entry per entity
    // Key = entityId, Value = DeathSentenceData (startTick, expireTick, circleCount)
    private static final Map<Integer, DeathSentenceData> DEATH_SENTENCES = new ConcurrentHashMap<>();

    /**
     * The slam circle grows from this radius to MAX_RADIUS; MAX_RADIUS times 3 also gives the
     * resonance wave its final radius of 6.0.
     */
    private static final float INITIAL_RADIUS = 0.3f;
    private static final float MAX_RADIUS = 2.0f;
    /**
     * Extra height above the top of the entity's bounding box, where the slam circle hovers before
     * it falls.
     */
    private static final float SLAM_HEAD_OFFSET = 0.5f;
    /**
     * How far below the entity's feet the circle ends its fall.
     */
    private static final float SLAM_SINK_DEPTH = 2.0f;
    /**
     * After endTick the circle falls for 5 ticks and then stays gone for 5 more while the beam
     * shows, so the slam phase lasts 10 ticks.
     */
    private static final long SLAM_DESCENT_TICKS = 5;
    private static final long SLAM_HOLD_TICKS = 5;

    /** Data for a Death Sentence circle. Expires at expireTick. */
    private record DeathSentenceData(long startTick, long expireTick, int circleCount) {}

    // -- Textures -----------------------------------------------------------------
    private static final ResourceLocation RESONANCE_WAVE_TEX =
            new ResourceLocation("bridetro", "textures/particle/wither_heart_resonance_wave.png");
    /**
     * Texture for the slam circles.
     */
    private static final ResourceLocation SENTENCE_MATRIX_TEX =
            new ResourceLocation("bridetro", "textures/particle/wither_heart_sentence_matrix.png");
    /**
     * Vanilla beacon beam texture, used by both the slam beams and the cauldron beams.
     */
    private static final ResourceLocation BEAM_TEX =
            new ResourceLocation("minecraft", "textures/entity/beacon_beam.png");

    // =========================================================================
    // Internal State
    // =========================================================================

    private record WaveData(long startTick, double x, double y, double z) {}

    /** Slam circle data; fallback position is used when the entity is not loaded. */
    private record SlamData(long startTick, long endTick, int entityId, double fallbackX, double fallbackY,
            double fallbackZ) {}

    /** Cauldron beam data — rises from its position, fades out. */
    private static final List<CauldronBeamData> CAULDRON_BEAMS = new ArrayList<>();

    /**
     * height is the beam length in blocks above y, startTick is the client level time when the
     * beam was added, and duration is its lifetime in ticks.
     */
    private record CauldronBeamData(double x, double y, double z, int height, long startTick, int duration) {}

    // =========================================================================
    // Main Render
    // =========================================================================

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so without this filter every effect would be
        // drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // Before a world is joined there is no player, and the game time and level below are read
        // through it.
        if (player == null) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        // This game-time value is the clock that every stored start and expiry tick is measured
        // against.
        long gameTime = player.m_9236_().m_46467_();
        float partialTick = event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        // One shared buffer source; each helper flushes its own render type with endBatch right
        // after it adds vertices.
        var buf = mc.m_91269_().m_110104_();
        var level = player.m_9236_();

        // Rendered after terrain so the ground doesn't occlude them.
        renderWaves(level, gameTime, partialTick, camPos, poseStack, buf);
        renderSlamCircles(gameTime, partialTick, camPos, poseStack, buf);
        renderDeathSentences(gameTime, partialTick, camPos, poseStack, buf, level);
        renderCauldronBeams(gameTime, partialTick, camPos, poseStack, buf);
    }

    // =========================================================================
    // Resonance Wave — fixed position
    // =========================================================================

    private static void renderWaves(Level level, long gameTime, float partialTick,
                                    Vec3 camPos, PoseStack poseStack,
                                    MultiBufferSource.BufferSource buf) {
        // Avoids creating an iterator on frames with no waves.
        if (RESONANCE_WAVES.isEmpty()) return;

        // The ConcurrentHashMap iterator supports it.remove and tolerates entries that are added
        // while the loop runs.
        var it = RESONANCE_WAVES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            WaveData wd = entry.getValue();
            long elapsed = gameTime - wd.startTick;
            // Example: a wave started at tick 100 draws through tick 115 and is removed on the
            // frame at tick 116.
            if (elapsed > WAVE_DURATION) { it.remove(); continue; }

            float progress = (float) elapsed / WAVE_DURATION;
            // The radius grows quadratically, starting slowly and speeding up. At elapsed 5,
            // progress is 1/3, radius is 6·(1/9) ≈ 0.67 and alpha ≈ 0.67; at elapsed 15, radius is
            // 6 and alpha is 0.
            float radius = (MAX_RADIUS * 3.0f) * (progress * progress);
            float alpha = 1.0f * (1.0f - progress);

            poseStack.m_85836_();
            poseStack.m_85837_(
                    wd.x - camPos.f_82479_,
                    wd.y + WAVE_CHEST_OFFSET - camPos.f_82480_,
                    wd.z - camPos.f_82481_);
            // Spins the quad by an angle that grows half a degree per tick; partialTick keeps the
            // spin smooth between ticks.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((gameTime + partialTick) * 0.5f));

            renderCircleCropped(buf, poseStack.m_85850_().m_252922_(), RESONANCE_WAVE_TEX,
                    radius, alpha);
            // Pops the pose so the next wave's translation starts again from the camera-relative
            // base.
            poseStack.m_85849_();
        }
    }

    // =========================================================================
    // Slam Circles — one circle per entity, then a slam with a beam
    // =========================================================================

    private static void renderSlamCircles(long gameTime, float partialTick,
                                          Vec3 camPos, PoseStack poseStack,
                                          MultiBufferSource.BufferSource buf) {
        // Avoids creating an iterator on frames with no slam circles.
        if (SLAM_CIRCLES.isEmpty()) return;

        var it = SLAM_CIRCLES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            SlamData sd = entry.getValue();
            long fullDuration = sd.endTick - sd.startTick;
            // With a zero or negative span, progress would divide by zero or run backwards, so
            // such entries are dropped at once.
            if (fullDuration <= 0) { it.remove(); continue; }

            // Interpolated entity position for smooth tracking
            Entity entity = Minecraft.m_91087_().f_91073_ != null
                    ? Minecraft.m_91087_().f_91073_.m_6815_(sd.entityId) : null;
            double ex, ey, ez;
            // Blends the previous-tick and current-tick positions by partialTick so the circle
            // moves smoothly with the entity. If the entity is not present on the client, the
            // circle stays at the trigger position and a default height of 1.8 is used.
            if (entity != null) {
                ex = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick;
                ey = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick;
                ez = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick;
            } else {
                ex = sd.fallbackX;
                ey = sd.fallbackY;
                ez = sd.fallbackZ;
            }

            long elapsed = gameTime - sd.startTick;
            float progress = (float) elapsed / fullDuration;
            // markExpired switches from the growing phase to the slam phase; it first becomes true
            // one tick after endTick.
            boolean markExpired = elapsed > fullDuration;
            long slamElapsed = markExpired ? elapsed - fullDuration : 0;
            // Example with fullDuration 20: at elapsed 22, slamElapsed is 2, slamProgress is 0.4
            // and slamHold is -3; at elapsed 25 and beyond, slamProgress stays at 1.
            float slamProgress = Math.min(slamElapsed / (float) SLAM_DESCENT_TICKS, 1.0f);
            long slamHold = markExpired ? slamElapsed - SLAM_DESCENT_TICKS : 0;

            // Removal happens once elapsed reaches fullDuration plus 10 ticks, that is 5 ticks of
            // falling and 5 of holding.
            if (markExpired && slamHold >= SLAM_HOLD_TICKS) { it.remove(); continue; }

            float expandProgress = Math.min(progress, 1.0f);
            // The radius grows linearly until endTick and then stays at MAX_RADIUS. Example: at
            // half the duration it is 0.3 + 1.7·0.5 = 1.15.
            float radius = INITIAL_RADIUS + (MAX_RADIUS - INITIAL_RADIUS) * expandProgress;
            // Circle starts above the entity's head and sinks below its feet
            double startY = ey + (entity != null ? entity.m_20206_() : 1.8f) + SLAM_HEAD_OFFSET;
            // Example: for an entity with feet at y 64 and height 1.8, startY is 66.3 and endY is
            // 62.
            double endY = ey - SLAM_SINK_DEPTH;
            double currentY;
            float circleAlpha;

            if (!markExpired) {
                currentY = startY;
                circleAlpha = 1.0f;
            } else {
                // The fall and the fade both follow slamProgress squared. At slamProgress 0.4 the
                // circle has covered 16% of the drop and its alpha is 0.84; from slamProgress 1
                // on, it sits at endY with alpha 0 for the hold ticks.
                currentY = startY + (endY - startY) * (slamProgress * slamProgress);
                circleAlpha = 1.0f * (1.0f - slamProgress * slamProgress);
            }

            // The circle pose is pushed and popped on its own, so the beam below starts again from
            // the base pose.
            poseStack.m_85836_();
            poseStack.m_85837_(
                    ex - camPos.f_82479_,
                    currentY - camPos.f_82480_,
                    ez - camPos.f_82481_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_((gameTime + partialTick) * 0.5f));

            renderCircleCropped(buf, poseStack.m_85850_().m_252922_(), SENTENCE_MATRIX_TEX,
                    radius, circleAlpha);
            poseStack.m_85849_();

            // -- Beam of light -- rises from the circle up to the sky --
            if (markExpired) {
                // The beam is drawn for every frame of the slam phase, including the hold ticks
                // after the circle has faded out.
                var beamCon = buf.m_6299_(RenderType.m_234338_(BEAM_TEX));
                float skyY = 320.0f;           // Sky ceiling (top of overworld)
                float beamOrigin = (float) currentY; // Starts at circle, rises to "sky"
                // The beam spans from the circle's current height up to world y 320, so it gets
                // longer as the circle sinks. Example: at currentY 62 its height is 258 blocks.
                float beamHeight = skyY - beamOrigin;
                // Outer half-width of the two crossed planes; hwCore below is the half-width of
                // the inner pair.
                float hw = 0.7f;  // Wide for visibility

                poseStack.m_85836_();
                poseStack.m_85837_(
                        ex - camPos.f_82479_,
                        beamOrigin - camPos.f_82480_,
                        ez - camPos.f_82481_);

                // -- Draw 4 cross-planes (+) for 3D visibility --
                var bm = poseStack.m_85850_().m_252922_();

                // Plane 1: X-Y plane (Z axis)
                float hwCore = 0.3f;
                // The vertex colour here is white with full alpha, so the beacon texture shows as
                // it is; its alpha and the translucent render type decide how it looks, and the
                // beam does not fade with circleAlpha.
                beamCon.m_252986_(bm, -hw, 0, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                // Each plane lists bottom-left, top-left, top-right and bottom-right. v runs from
                // 1 at the base to 0 at the top, so the texture is stretched once over the full
                // height.
                beamCon.m_252986_(bm, -hw, beamHeight, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hw, beamHeight, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hw, 0, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();

                // Plane 2: Y-Z plane (X axis)
                beamCon.m_252986_(bm, 0, 0, -hw)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, beamHeight, -hw)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, beamHeight, hw)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, 0, hw)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();

                // Planes 3 and 4: inner core along Z and X (making "pipe" look)
                beamCon.m_252986_(bm, -hwCore, 0, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, -hwCore, beamHeight, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hwCore, beamHeight, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hwCore, 0, 0)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, 0, 0, -hwCore)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, beamHeight, -hwCore)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, beamHeight, hwCore)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, 0, hwCore)
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_5601_(1, 0, 0).m_5752_();
                // Flushes the beam batch before the pose is popped; this runs once for each slam
                // circle in its slam phase.
                buf.m_109912_(RenderType.m_234338_(BEAM_TEX));
                poseStack.m_85849_();
            }
        }
    }

    // =========================================================================
    // Cauldron Beams
    // =========================================================================

    /**
     * Triggers a beam of light at a cauldron position.
     * Rises from the given position and fades out over the given duration in ticks.
     * No circle — only the beam.
     */
    public static void addCauldronBeam(double x, double y, double z, int height, int duration) {
        Minecraft mc = Minecraft.m_91087_();
        // The start tick comes from the client level clock, the same clock the render loop uses.
        // With no level loaded it falls back to 0.
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
        // The list is a plain ArrayList, so adding here and iterating and removing in
        // renderCauldronBeams both hold its monitor.
        synchronized (CAULDRON_BEAMS) {
            CAULDRON_BEAMS.add(new CauldronBeamData(x, y, z, height, now, duration));
        }
    }

    private static void renderCauldronBeams(long gameTime, float partialTick,
                                            Vec3 camPos, PoseStack poseStack,
                                            MultiBufferSource.BufferSource buf) {
        synchronized (CAULDRON_BEAMS) {
            var it = CAULDRON_BEAMS.iterator();
            while (it.hasNext()) {
                CauldronBeamData cd = it.next();
                long elapsed = gameTime - cd.startTick;
                // A beam is drawn while elapsed is at most its duration.
                if (elapsed > cd.duration) { it.remove(); continue; }

                float progress = (float) elapsed / cd.duration;
                // Fade out quadratically — stays bright longer
                float alpha = 1.0f - progress * progress * 0.3f;

                // A fresh consumer is fetched for each beam because the previous beam's endBatch
                // flushed the buffer.
                var beamCon = buf.m_6299_(RenderType.m_234338_(BEAM_TEX));

                poseStack.m_85836_();
                poseStack.m_85837_(
                        cd.x - camPos.f_82479_,
                        cd.y - camPos.f_82480_,
                        cd.z - camPos.f_82481_);
                var bm = poseStack.m_85850_().m_252922_();

                float hw = 0.5f;  // Wide beam
                float hwCore = 0.2f;
                // The beam runs from the stored y up to y plus height, in the warm tint given to
                // every vertex below.
                float h = cd.height;

                // Plane 1: X-Y (Z axis)
                beamCon.m_252986_(bm, -hw, 0, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, -hw, h, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hw, h, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hw, 0, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();

                // Plane 2: Z-Y (X axis)
                beamCon.m_252986_(bm, 0, 0, -hw).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, h, -hw).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, h, hw).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, 0, hw).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();

                // Plane 3: X-Y (inner core)
                beamCon.m_252986_(bm, -hwCore, 0, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, -hwCore, h, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hwCore, h, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();
                beamCon.m_252986_(bm, hwCore, 0, 0).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 0, 1).m_5752_();

                // Plane 4: Z-Y (inner core)
                beamCon.m_252986_(bm, 0, 0, -hwCore).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, h, -hwCore).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(0f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, h, hwCore).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();
                beamCon.m_252986_(bm, 0, 0, hwCore).m_85950_(1.0f, 0.95f, 0.5f, alpha).m_7421_(1f, 1f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(1, 0, 0).m_5752_();

                // Flushes this beam before the pose is popped, so each beam is submitted on its
                // own.
                buf.m_109912_(RenderType.m_234338_(BEAM_TEX));
                poseStack.m_85849_();
            }
        }
    }

    // =========================================================================
    // Shared Rendering Helpers
    // =========================================================================

    /**
     * Renders a flat horizontal textured quad of half-size r, slightly tilted along Z.
     */
    private static void renderCircleCropped(MultiBufferSource.BufferSource src, Matrix4f m,
                                             ResourceLocation tex, float r, float a) {
        // Each call gets its own batch for tex and flushes it at the end, so wave and slam quads
        // with different textures never share a draw.
        var c = src.m_6299_(RenderType.m_234338_(tex));
        // The edge at z = −r sits at y 0 and the edge at z = +r is raised by TILT. UVs span 0 to
        // 1, so the whole texture covers a 2r by 2r square and the normal points straight up.
        c.m_252986_(m, -r, 0, -r).m_85950_(1f, 1f, 1f, a).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, -r, TILT, r).m_85950_(1f, 1f, 1f, a).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, r, TILT, r).m_85950_(1f, 1f, 1f, a).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, r, 0, -r).m_85950_(1f, 1f, 1f, a).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        // Submits the quad right away. Because alpha comes from vertex colour, a faded quad still
        // draws, only more transparent.
        src.m_109912_(RenderType.m_234338_(tex));
    }

    /**
     * An immutable 3D line segment with an integer weight; the weight is only stored here.
     */
    public static class Segment {
        public final float x1, y1, z1, x2, y2, z2;
        public final int weight;
        public Segment(float x1, float y1, float z1, float x2, float y2, float z2, int weight) {
            this.x1 = x1; this.y1 = y1; this.z1 = z1;
            this.x2 = x2; this.y2 = y2; this.z2 = z2;
            this.weight = weight;
        }
    }

    /**
     * The angle is in radians; polarX and polarZ together give a point on a circle of radius r in
     * the XZ plane.
     */
    static float polarX(float r, float a) { return r * (float) Math.cos(a); }
    static float polarZ(float r, float a) { return r * (float) Math.sin(a); }
    /**
     * Returns a at t = 0 and b at t = 1; t is not clamped, so values outside 0..1 extrapolate.
     */
    static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** Splits a line in the Y=0 plane into d equal segments. */
    static void segmentize(List<Segment> list,
                           float x1, float z1, float x2, float z2, int d, int w) {
        // Adds d segments at y 0, each joining points i/d and (i+1)/d along the line. Example:
        // from (0,0) to (4,0) with d 4, it adds four segments of length 1. A d of 0 or less adds
        // nothing.
        for (int i = 0; i < d; i++) {
            float t1 = (float) i / d, t2 = (float) (i + 1) / d;
            list.add(new Segment(lerp(x1, x2, t1), 0, lerp(z1, z2, t1),
                    lerp(x1, x2, t2), 0, lerp(z1, z2, t2), w));
        }
    }

    static void renderSegmentQuad(VertexConsumer c, Matrix4f m,
                                  float x1, float y1, float z1,
                                  float x2, float y2, float z2,
                                  float r, float g, float b, float a, float width) {
        // Builds one flat ribbon of the given width along the segment. It adds vertices to the
        // caller's consumer and does not flush it.
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment has no direction, so it adds no vertices.
        if (len < 1e-6) return;
        float udx = dx / len, udy = dy / len, udz = dz / len;
        float px, py, pz;
        // When the segment is not close to vertical, the width goes sideways in the horizontal
        // plane. Example: direction (1,0,0) gives perpendicular (0,0,1). For a near-vertical
        // direction such as (0,1,0), the width goes along x instead: (1,0,0).
        if (Math.abs(udy) < 0.9f) { px = -udz; py = 0; pz = udx; }
        else { px = udy; py = -udx; pz = 0; }
        float plen = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (plen < 1e-6) return;
        px /= plen; py /= plen; pz /= plen;
        // Example: width 0.2 along the x axis puts the corners at z ± 0.1.
        float hw = width * 0.5f;
        // Every vertex samples the texture centre (0.5, 0.5), so the ribbon shows one flat colour
        // tinted by r, g, b and a, with the normal fixed upward.
        c.m_252986_(m, x1 + px * hw, y1 + py * hw, z1 + pz * hw).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x1 - px * hw, y1 - py * hw, z1 - pz * hw).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x2 - px * hw, y2 - py * hw, z2 - pz * hw).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x2 + px * hw, y2 + py * hw, z2 + pz * hw).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
    }

    /**
     * Renders a double-sided quad for a segment with per-side normals.
     * Pass A uses the forward normal, Pass B uses flipped winding and the backward normal.
     */
    static void renderSegmentQuadDS(VertexConsumer c, Matrix4f m,
                                    float x1, float y1, float z1,
                                    float x2, float y2, float z2,
                                    float r, float g, float b, float a, float width) {
        // Uses the same direction and perpendicular as renderSegmentQuad, but emits 8 vertices:
        // the same quad twice, wound in opposite directions.
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-6) return;
        float udx = dx / len, udy = dy / len, udz = dz / len;
        float px, py, pz;
        if (Math.abs(udy) < 0.9f) { px = -udz; py = 0; pz = udx; }
        else { px = udy; py = -udx; pz = 0; }
        float plen = (float) Math.sqrt(px * px + py * py + pz * pz);
        if (plen < 1e-6) return;
        px /= plen; py /= plen; pz /= plen;

        // Segment's own forward normal (direction × perpendicular)
        float fnX = udy * pz - udz * py;
        float fnY = udz * px - udx * pz;
        float fnZ = udx * py - udy * px;

        // Example: direction (1,0,0) and perpendicular (0,0,1) give a forward normal of (0,-1,0),
        // so pass B carries (0,1,0).
        float hw = width * 0.5f;
        // Corners a and d are offset to +perpendicular and b and c to −perpendicular; a and b sit
        // at the start point, c and d at the end point.
        float xa = x1 + px * hw, ya = y1 + py * hw, za = z1 + pz * hw;
        float xb = x1 - px * hw, yb = y1 - py * hw, zb = z1 - pz * hw;
        float xc = x2 - px * hw, yc = y2 - py * hw, zc = z2 - pz * hw;
        float xd = x2 + px * hw, yd = y2 + py * hw, zd = z2 + pz * hw;

        // Pass A — forward normal
        c.m_252986_(m, xa, ya, za).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(fnX, fnY, fnZ).m_5752_();
        // Pass A goes a, d, c, b. Pass B below repeats the corners in reverse, so one of the two
        // faces points toward the viewer from either side.
        c.m_252986_(m, xd, yd, zd).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(fnX, fnY, fnZ).m_5752_();
        c.m_252986_(m, xc, yc, zc).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(fnX, fnY, fnZ).m_5752_();
        c.m_252986_(m, xb, yb, zb).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(fnX, fnY, fnZ).m_5752_();

        // Pass B — flipped winding + backward normal
        c.m_252986_(m, xb, yb, zb).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(-fnX, -fnY, -fnZ).m_5752_();
        // Reversed winding with the negated normal, so lighting on the back face matches the side
        // it faces.
        c.m_252986_(m, xc, yc, zc).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(-fnX, -fnY, -fnZ).m_5752_();
        c.m_252986_(m, xd, yd, zd).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(-fnX, -fnY, -fnZ).m_5752_();
        c.m_252986_(m, xa, ya, za).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(-fnX, -fnY, -fnZ).m_5752_();
    }

    /**
     * Waves are keyed by x and z only. A new wave at the same x and z replaces the old one and
     * restarts its timer, whatever its y.
     */
    public static void triggerResonanceWave(double x, double y, double z, long currentTick) {
        RESONANCE_WAVES.put(positionKey(x, z), new WaveData(currentTick, x, y, z));
    }

    public static void triggerSlamCircle(int entityId, double x, double y, double z,
                                         long startTick, long endTick) {
        // One slam per entity: triggering again replaces the entry entirely, including its start
        // tick, unlike triggerDeathSentence.
        SLAM_CIRCLES.put(entityId, new SlamData(startTick, endTick, entityId, x, y, z));
    }

    /**
     * Triggers, updates or removes the death sentence visual for an entity.
     * An existing entry keeps its original start tick.
     *
     * @param entityId    target entity ID (used to follow its position)
     * @param circleCount number of circles (>0 = show)
     * @param startTick   tick the visual first appears
     * @param expireTick  tick the visual expires (<=0 = 300 ticks after start)
     */
    public static void triggerDeathSentence(int entityId, int circleCount, long startTick, long expireTick) {
        // Remove when neither a count nor an expiry is given
        if (circleCount <= 0 && expireTick <= 0) {
            // Drops the entry at once; the render loop then stops drawing it.
            DEATH_SENTENCES.remove(entityId);
            return;
        }
        // No expiry given: expire 300 ticks after start
        if (expireTick <= 0 && circleCount > 0) {
            // compute runs atomically per key, so the lookup of the existing start tick and the
            // replacement cannot interleave with another update.
            DEATH_SENTENCES.compute(entityId, (id, existing) -> {
                long st = existing != null ? existing.startTick() : startTick;
                // Example: first triggered at tick 100 with no expiry, the entry expires at 400; a
                // later refresh keeps st 100, so the expiry stays at 400 instead of moving
                // forward.
                return new DeathSentenceData(st, st + 300, circleCount);
            });
            return;
        }
        // Otherwise use the given expiry
        DEATH_SENTENCES.compute(entityId, (id, existing) -> {
            // This branch also takes a count of zero or less when an expiry is given; that count
            // is stored and passed to the renderer as it is.
            long st = existing != null ? existing.startTick() : startTick;
            return new DeathSentenceData(st, expireTick, circleCount);
        });
    }

    /** Render death sentence circles above affected entities. */
    private static void renderDeathSentences(long gameTime, float partialTick,
                                              Vec3 camPos, PoseStack poseStack,
                                              MultiBufferSource.BufferSource buf,
                                              Level level) {
        // Avoids creating an iterator on frames with no death sentences.
        if (DEATH_SENTENCES.isEmpty()) return;
        var it = DEATH_SENTENCES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            // If the entity is not present on the client or is dead, its entry is removed at once,
            // even before expiry.
            Entity entity = level.m_6815_(entry.getKey());
            if (entity == null || !entity.m_6084_()) { it.remove(); continue; }
            // The entity position is interpolated by partialTick the same way as for slam circles,
            // so the circles follow smooth movement.
            double eX = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick;
            double eY = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick;
            double eZ = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick;
            DeathSentenceData dsd = entry.getValue();
            // ageTicks counts from the kept original start tick, so a refresh does not reset it.
            long ageTicks = gameTime - dsd.startTick();
            // Expired once past expireTick; otherwise circles persist
            boolean expired = gameTime > dsd.expireTick();
            poseStack.m_85836_();
            // The pose is moved to 2.5 blocks above the entity's feet, relative to the camera.
            poseStack.m_85837_(eX - camPos.f_82479_, eY + 2.5 - camPos.f_82480_, eZ - camPos.f_82481_);
            // Receives both the camera-relative pose and the absolute world position of the same
            // point above the entity.
            DeathSentenceRenderer.render(buf, poseStack, gameTime, partialTick,
                    ageTicks, dsd.circleCount(), expired, 1.5f, eX, eY + 2.5, eZ);
            poseStack.m_85849_();
            // Expired entries are removed only after the age limit;
            // a refresh replaces the entry with a new expireTick.
            if (expired && ageTicks > 320) {
                // Example: start 100 and expire 400. From tick 401 the renderer gets expired =
                // true, and the entry is removed at tick 421, when age first exceeds 320.
                it.remove();
            }
        }
    }

    private static int positionKey(double x, double z) {
        // Mixes the raw bits of x with the bits of z rotated by 32, then truncates to int.
        // Positions that produce the same key overwrite each other in RESONANCE_WAVES.
        return (int) (Double.doubleToLongBits(x) ^ Long.rotateLeft(Double.doubleToLongBits(z), 32));
    }
}
