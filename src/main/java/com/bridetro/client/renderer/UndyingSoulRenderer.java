package com.bridetro.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.event.ModEvents;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Визуальное присутствие Undying Soul:
 * — Три летающие пламенные искры вокруг игрока (анимация SPRITE_SHEET).
 * — Никаких эффектов на экране, никаких мировых визуальных эффектов — полностью зависит от предмета.
 */
@Mod.EventBusSubscriber(modid = "bridetro", value = Dist.CLIENT)
public class UndyingSoulRenderer {

    // ─── Текстура частицы пламени (спрайт-лист 8 кадров) ──────────────────
    private static final ResourceLocation FLAME_TEX =
            new ResourceLocation("bridetro", "textures/item/artifact_undying_soul.png");

    // Порядок анимации (пинг-понг: вперёд и назад)
    private static final int[] ANIM_FRAMES = {0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1};
    private static final int   FRAME_TIME  = 6; // тиков на кадр

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // This handler fires for every render stage, so drawing in only one stage keeps the sparks
        // from being emitted several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc     = Minecraft.m_91087_();
        Player    player = mc.f_91074_;
        if (player == null) return;

        if (!ModEvents.playerHasArtifact(player, "artifact_undying_soul")) return;

        Camera    camera   = event.getCamera();
        Vec3      camPos   = camera.m_90583_();
        long      gameTime = player.m_9236_().m_46467_();
        float     partialTick = event.getPartialTick();
        PoseStack poseStack   = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        // ── Кадр анимации ───────────────────────────────────────────────────
        float tick     = gameTime + partialTick;
        // The frame index is advanced every FRAME_TIME ticks and wraps over the 14-step ping-pong
        // sequence. For example, tick 90 gives 90/6 = 15, and 15 % 14 = 1, so frame 1 is shown.
        int   frameIdx = (int) (tick / FRAME_TIME) % ANIM_FRAMES.length;
        float frame    = ANIM_FRAMES[frameIdx];

        // v-координаты для этого кадра в спрайт-листе
        float vMin = frame / 8f;
        // The sheet is 8 frames stacked vertically. Frame 3 covers v from 0.375 to 0.5.
        float vMax = (frame + 1f) / 8f;

        // ── Мировая позиция игрока (интерполяция) ───────────────────────────
        double px = player.f_19790_ + (player.m_20185_() - player.f_19790_) * partialTick;
        double py = player.f_19791_ + (player.m_20186_() - player.f_19791_) * partialTick;
        double pz = player.f_19792_ + (player.m_20189_() - player.f_19792_) * partialTick;

        // Ось тела (yaw) для смещения искр
        float bodyYaw = player.f_20884_ + (player.f_20883_ - player.f_20884_) * partialTick;
        // The two side sparks sit on opposite ends of the cos/sin vector, so they keep to either
        // side of the body as it turns.
        double bodyYawRad = Math.toRadians(bodyYaw);
        double cosY = Math.cos(bodyYawRad);
        double sinY = Math.sin(bodyYawRad);

        // Корректируем высоту для состояния приседания
        float poseOff = player.m_20192_() - 1.62f;

        // Смещения трёх искр вокруг тела игрока в мировом пространстве
        // Позиционируем вблизи торса игрока: чуть ниже высоты глаз (~1.35b), размещаем
        // по бокам и над головой, чтобы искры ощущались как будто парят рядом с телом.
        Vec3[] worldOffsets = {
            new Vec3(cosY * 0.40, 1.35 + poseOff,       sinY * 0.40),
            new Vec3(-cosY * 0.40, 1.35 + poseOff,      -sinY * 0.40),
            new Vec3(0.0, 1.85 + poseOff, 0.0)   // над головой
        };

        // Проверяем метки починки и золотой вспышки на предметах → сменить цвет
        boolean repairing = false;
        boolean golden = false;
        long    persistDuration = 1000L; // длительность золотой вспышки, мс
        long    nowMs = System.currentTimeMillis();
        // The repair spark is checked only in the main inventory, while the golden flash is also
        // checked in armor and the offhand.
        for (ItemStack s : player.m_150109_().f_35974_) {
            var t = s.m_41783_();
            if (t == null) continue;
            // искра починки за последние 20 тиков
            if (t.m_128441_("UndyingSoul_RepairSpark")
                    && gameTime - t.m_128454_("UndyingSoul_RepairSpark") < 20) {
                repairing = true;
            }
            // золотая вспышка за последнюю секунду
            if (t.m_128441_("UndyingSoul_GoldenGlintFlash")
                    && (nowMs - t.m_128454_("UndyingSoul_GoldenGlintFlash") < persistDuration)) {
                golden = true;
            }
        }
        for (ItemStack s : player.m_150109_().f_35975_) {
            var t = s.m_41783_();
            if (t == null) continue;
            if (t.m_128441_("UndyingSoul_GoldenGlintFlash")
                    && (nowMs - t.m_128454_("UndyingSoul_GoldenGlintFlash") < persistDuration)) {
                golden = true;
                // A single match is enough, so the remaining armor slots are skipped.
                break;
            }
        }
        // также проверяем offhand
        var offhand = player.m_21206_();
        var ot = offhand.m_41783_();
        if (ot != null && ot.m_128441_("UndyingSoul_GoldenGlintFlash")
                && (nowMs - ot.m_128454_("UndyingSoul_GoldenGlintFlash") < persistDuration)) {
            golden = true;
        }

        // Pulses with a period of 80 ticks, so the size varies between 0.288 and 0.352.
        float breath = 0.9f + 0.1f * (float) Math.sin(tick * Math.PI / 40.0);
        float size   = 0.32f * breath;

        RenderSystem.disableDepthTest();

        for (int i = 0; i < worldOffsets.length; i++) {
            Vec3 off = worldOffsets[i];

            // If golden or repairing, override color and increase size.
            float cr = 1.0f, cg = 1.0f, cb = 1.0f; // multiplied with sampled texture
            float cs = size;

            // Golden takes precedence over repairing when both flags are set.
            if (golden) {
                // золотое свечение — насыщенно жёлтое
                cr = 1.0f; cg = 0.84f; cb = 0.1f;
                cs *= 1.15f;
            } else if (repairing) {
                // зелёный цвет при починке
                cr = 0.3f; cg = 0.9f; cb = 0.2f;
                cs *= 1.1f;
            }

            // Мировая позиция частицы
            double wx = px + off.f_82479_;
            double wy = py + off.f_82480_;
            double wz = pz + off.f_82481_;

            // Поворот для обращения к камере вокруг оси Y
            float angleY = (float) Math.atan2(camPos.f_82479_ - wx, camPos.f_82481_ - wz);

            // Each spark pushes and pops its own pose, so the translation and rotation do not
            // accumulate across iterations.
            poseStack.m_85836_();
            // The pose stack here is camera-relative, so the world position is shifted by the
            // camera position.
            poseStack.m_85837_(wx - camPos.f_82479_, wy - camPos.f_82480_, wz - camPos.f_82481_);
            poseStack.m_252781_(Axis.f_252436_.m_252961_(angleY));

            float hw = cs * 0.5f;

            VertexConsumer c = buf.m_6299_(RenderType.m_110497_(FLAME_TEX));
            // The bottom vertices use vMax because v grows downward in the texture.
            c.m_252986_(poseStack.m_85850_().m_252922_(), -hw, 0.1f, 0)
              .m_85950_(cr, cg, cb, 1f).m_7421_(0, vMax)
              .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
            c.m_252986_(poseStack.m_85850_().m_252922_(), -hw, 0.1f + cs, 0)
              .m_85950_(cr, cg, cb, 1f).m_7421_(0, vMin)
              .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
            c.m_252986_(poseStack.m_85850_().m_252922_(),  hw, 0.1f + cs, 0)
              .m_85950_(cr, cg, cb, 1f).m_7421_(1, vMin)
              .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
            c.m_252986_(poseStack.m_85850_().m_252922_(),  hw, 0.1f, 0)
              .m_85950_(cr, cg, cb, 1f).m_7421_(1, vMax)
              .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();

            poseStack.m_85849_();
        }

        RenderSystem.enableDepthTest();
        // Flushes this texture's buffered quads, so the sparks are drawn within this stage.
        buf.m_109912_(RenderType.m_110497_(FLAME_TEX));
    }
}
