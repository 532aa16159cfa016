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

        Minecraft mc     = Minecraft.getInstance();
        Player    player = mc.player;
        if (player == null) return;

        if (!ModEvents.playerHasArtifact(player, "artifact_undying_soul")) return;

        Camera    camera   = event.getCamera();
        Vec3      camPos   = camera.getPosition();
        long      gameTime = player.level().getGameTime();
        float     partialTick = event.getPartialTick();
        PoseStack poseStack   = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();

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
        double px = player.xOld + (player.getX() - player.xOld) * partialTick;
        double py = player.yOld + (player.getY() - player.yOld) * partialTick;
        double pz = player.zOld + (player.getZ() - player.zOld) * partialTick;

        // Ось тела (yaw) для смещения искр
        float bodyYaw = player.yBodyRotO + (player.yBodyRot - player.yBodyRotO) * partialTick;
        // The two side sparks sit on opposite ends of the cos/sin vector, so they keep to either
        // side of the body as it turns.
        double bodyYawRad = Math.toRadians(bodyYaw);
        double cosY = Math.cos(bodyYawRad);
        double sinY = Math.sin(bodyYawRad);

        // Корректируем высоту для состояния приседания
        float poseOff = player.getEyeHeight() - 1.62f;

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
        for (ItemStack s : player.getInventory().items) {
            var t = s.getTag();
            if (t == null) continue;
            // искра починки за последние 20 тиков
            if (t.contains("UndyingSoul_RepairSpark")
                    && gameTime - t.getLong("UndyingSoul_RepairSpark") < 20) {
                repairing = true;
            }
            // золотая вспышка за последнюю секунду
            if (t.contains("UndyingSoul_GoldenGlintFlash")
                    && (nowMs - t.getLong("UndyingSoul_GoldenGlintFlash") < persistDuration)) {
                golden = true;
            }
        }
        for (ItemStack s : player.getInventory().armor) {
            var t = s.getTag();
            if (t == null) continue;
            if (t.contains("UndyingSoul_GoldenGlintFlash")
                    && (nowMs - t.getLong("UndyingSoul_GoldenGlintFlash") < persistDuration)) {
                golden = true;
                // A single match is enough, so the remaining armor slots are skipped.
                break;
            }
        }
        // также проверяем offhand
        var offhand = player.getOffhandItem();
        var ot = offhand.getTag();
        if (ot != null && ot.contains("UndyingSoul_GoldenGlintFlash")
                && (nowMs - ot.getLong("UndyingSoul_GoldenGlintFlash") < persistDuration)) {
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
            double wx = px + off.x;
            double wy = py + off.y;
            double wz = pz + off.z;

            // Поворот для обращения к камере вокруг оси Y
            float angleY = (float) Math.atan2(camPos.x - wx, camPos.z - wz);

            // Each spark pushes and pops its own pose, so the translation and rotation do not
            // accumulate across iterations.
            poseStack.pushPose();
            // The pose stack here is camera-relative, so the world position is shifted by the
            // camera position.
            poseStack.translate(wx - camPos.x, wy - camPos.y, wz - camPos.z);
            poseStack.mulPose(Axis.YP.rotation(angleY));

            float hw = cs * 0.5f;

            VertexConsumer c = buf.getBuffer(RenderType.text(FLAME_TEX));
            // The bottom vertices use vMax because v grows downward in the texture.
            c.vertex(poseStack.last().pose(), -hw, 0.1f, 0)
              .color(cr, cg, cb, 1f).uv(0, vMax)
              .overlayCoords(OverlayTexture.NO_OVERLAY).uv2(15728880).normal(0, 1, 0).endVertex();
            c.vertex(poseStack.last().pose(), -hw, 0.1f + cs, 0)
              .color(cr, cg, cb, 1f).uv(0, vMin)
              .overlayCoords(OverlayTexture.NO_OVERLAY).uv2(15728880).normal(0, 1, 0).endVertex();
            c.vertex(poseStack.last().pose(),  hw, 0.1f + cs, 0)
              .color(cr, cg, cb, 1f).uv(1, vMin)
              .overlayCoords(OverlayTexture.NO_OVERLAY).uv2(15728880).normal(0, 1, 0).endVertex();
            c.vertex(poseStack.last().pose(),  hw, 0.1f, 0)
              .color(cr, cg, cb, 1f).uv(1, vMax)
              .overlayCoords(OverlayTexture.NO_OVERLAY).uv2(15728880).normal(0, 1, 0).endVertex();

            poseStack.popPose();
        }

        RenderSystem.enableDepthTest();
        // Flushes this texture's buffered quads, so the sparks are drawn within this stage.
        buf.endBatch(RenderType.text(FLAME_TEX));
    }
}
