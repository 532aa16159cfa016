/*
 * Runs after particles are drawn each frame and draws a spinning textured disc under the local
 * player whenever one of their artifacts has an end-scales id. It also draws an eye icon above
 * that player and a bobbing icon above each nearby living entity with an unexpired mark. Marks are
 * kept in a static concurrent map from entity id to end game time. addMark fills the map, and
 * cleanupExpiredMarks prunes it before each marked-entity pass. Every position is interpolated
 * with the partial tick and made camera-relative before it is pushed onto the event's pose stack.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.story.ArtifactEffects;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 末影鳞片光环：持有末影鳞片神器时，在玩家脚下渲染旋转的光环贴图，
 * 并在玩家头顶显示末影标记。
 * 
 * 额外效果：末影标记渲染——被标记的实体头上出现末影之眼图标。
 * 玩家潜行时改为渲染完整版光环。
 */
@Mod.EventBusSubscriber(modid = "bridetro", value = Dist.CLIENT)
public class DragonAuraRenderer {

    // 光环平面的轻微倾斜量
    private static final float TILT = 0.05f;

    // 末影标记：entity ID -> 标记结束时间（gameTime）
    private static final Map<Integer, Long> ENDER_MARKED_ENTITIES = new ConcurrentHashMap<>();
    /**
     * This is not read here. The packet handler adds it to the game time for the end time passed
     * to addMark, and how long a mark lasts depends only on that end time.
     */
    public static final long MARK_DURATION = 200L; // 标记持续时间（ticks）

    /**
     * Drawn when the player is not in the m_6047_ state, using only the middle of the texture.
     */
    private static final ResourceLocation BROKEN_AURA =
            new ResourceLocation("bridetro", "textures/particle/end_scales_aura_circle.png");
    private static final ResourceLocation FULL_AURA =
            new ResourceLocation("bridetro", "textures/particle/end_scales_iron_wall_circle.png");
    /**
     * Half-width of the disc quad, so it spans 16 units across.
     */
    private static final float RADIUS = 8.0f;           // 光环半径
    private static final float ALPHA = 0.80f;           // 整体透明度
    private static final float VISIBLE_RATIO = 0.75f;   // 可见比例 75%

    /** 每边裁掉 12.5% 的 UV */
    private static final float UV_CROP = 0.125f;          // 边距裁剪比例
    /**
     * 8 / 0.75 ≈ 10.67. The cropped disc maps 75% of its texture onto 16 units, and the full disc
     * maps 100% onto about 21.3, so both textures appear at the same world scale.
     */
    private static final float FULL_RADIUS = RADIUS * (1.0f / (1.0f - 2 * UV_CROP)); // 补偿半径（保持可视区域与光环等大）

    private static final ResourceLocation ENDER_EYE_TEX =
            new ResourceLocation("bridetro", "textures/particle/end_scales_ender_mark.png");

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; without this check everything would be
        // drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        long gameTime = player.m_9236_().m_46467_();
        float partialTick = event.getPartialTick();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        Level level = player.m_9236_();

        // ====== 脚下光环 ======
        boolean hasScales = false;
        // Either id counts, and the first match ends the scan.
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            String aid = ArtifactEffects.getArtifactId(stack);
            if ("artifact_end_scales".equals(aid) || "end_scales".equals(aid)) {
                hasScales = true;
                break;
            }
        }

        if (hasScales) {
            // prev + (current − prev) × partialTick: with prev 10, current 11 and partialTick 0.25
            // this gives 10.25, which keeps motion smooth between ticks.
            double px = player.f_19790_ + (player.m_20185_() - player.f_19790_) * partialTick;
            double py = player.f_19791_ + (player.m_20186_() - player.f_19791_) * partialTick;
            double pz = player.f_19792_ + (player.m_20189_() - player.f_19792_) * partialTick;

            // 地面光环背景
            poseStack.m_85836_();
            // Camera-relative offset, raised 0.05 above the player's feet.
            poseStack.m_85837_(
                    px - camPos.f_82479_,
                    (py + 0.05) - camPos.f_82480_,
                    pz - camPos.f_82481_
            );

            // Based on game time, so the disc angle grows by 0.5 per tick regardless of the
            // player.
            float angle = (gameTime + partialTick) * 0.5f;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));

            Matrix4f matrix = poseStack.m_85850_().m_252922_();

            // Sneaking swaps to the full texture with no crop, drawn at the compensated radius.
            if (player.m_6047_()) {
                renderCircleCropped(buf, matrix, FULL_AURA, FULL_RADIUS, ALPHA, 0f);
            } else {
                renderCircleCropped(buf, matrix, BROKEN_AURA, RADIUS, ALPHA, UV_CROP);
            }

            poseStack.m_85849_();

            // 玩家末影标记——头顶上方固定显示
            poseStack.m_85836_();
            poseStack.m_85837_(
                    px - camPos.f_82479_,
                    (py + player.m_20206_() + 0.5) - camPos.f_82480_,
                    pz - camPos.f_82481_
            );
            // 面向相机的billboard
            float faceAngle = (float) Math.toDegrees(Math.atan2(
                    camPos.f_82479_ - px, camPos.f_82481_ - pz));
            // The atan2 of the camera-minus-icon x and z gives the turn about the vertical axis.
            // With the camera straight along +z it is 0, which leaves the quad's +z face toward
            // the camera.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(faceAngle));
            renderBillboardY(buf, poseStack.m_85850_().m_252922_(),
                    ENDER_EYE_TEX, 0.5f, 1.0f);
            poseStack.m_85849_();
        }

        // ====== 末影标记渲染 ======
        if (level != null) {
            // Pruning first means a map holding only expired entries skips the entity query
            // entirely.
            cleanupExpiredMarks(gameTime);
            if (!ENDER_MARKED_ENTITIES.isEmpty()) {
                // Cube 128 wide around the camera; marked entities outside it show no icon but
                // keep their mark.
                AABB searchBox = new AABB(
                        camPos.f_82479_ - 64, camPos.f_82480_ - 64, camPos.f_82481_ - 64,
                        camPos.f_82479_ + 64, camPos.f_82480_ + 64, camPos.f_82481_ + 64
                );
                for (LivingEntity target : level.m_45976_(
                        LivingEntity.class, searchBox)) {
                    // Keyed by entity id; unmarked entities get null.
                    Long expireTime = ENDER_MARKED_ENTITIES.get(target.m_19879_());
                    // Strict comparison agrees with the cleanup, which drops entries whose end
                    // time is at or before gameTime.
                    if (expireTime != null && expireTime > gameTime) {
                        // 插值位置
                        double tx = target.f_19790_ + (target.m_20185_() - target.f_19790_) * partialTick;
                        double ty = target.f_19791_ + (target.m_20186_() - target.f_19791_) * partialTick;
                        double tz = target.f_19792_ + (target.m_20189_() - target.f_19792_) * partialTick;

                        // 上下浮动正弦动画
                        float bobY = (float) Math.sin((gameTime + partialTick) * 0.08f) * 0.15f;

                        // The bob uses 0.08 per tick, a period of about 78.5 ticks, and rises and
                        // falls by 0.15.
                        poseStack.m_85836_();
                        poseStack.m_85837_(
                                tx - camPos.f_82479_,
                                (ty + target.m_20206_() + 0.5 + bobY) - camPos.f_82480_,
                                tz - camPos.f_82481_
                        );

                        // 面向相机的billboard
                        float faceAngle = (float) Math.toDegrees(Math.atan2(
                                camPos.f_82479_ - tx, camPos.f_82481_ - tz));
                        poseStack.m_252781_(Axis.f_252436_.m_252977_(faceAngle));

                        renderBillboardY(buf, poseStack.m_85850_().m_252922_(),
                                ENDER_EYE_TEX, 0.5f, 1.0f);

                        poseStack.m_85849_();
                    }
                }
                // Flushes every icon quad queued during this pass, including the one above the
                // player.
                buf.m_109912_(RenderType.m_234338_(ENDER_EYE_TEX));
            }
        }
    }

    /**
     * 圆形渲染，使用裁剪后的 UV 坐标，只取贴图中间部分。
     */
    private static void renderCircleCropped(MultiBufferSource.BufferSource buf,
                                              Matrix4f matrix, ResourceLocation texture,
                                              float radius, float alpha, float uvCrop) {
        // The quad lies in the local XZ plane; its +z edge is raised by TILT, so the disc leans
        // slightly.
        VertexConsumer c = buf.m_6299_(RenderType.m_234338_(texture));
        // A crop of 0.125 samples u and v from 0.125 to 0.875, the central 75% of the texture.
        float u0 = uvCrop;
        float v0 = uvCrop;
        float u1 = 1.0f - uvCrop;
        float v1 = 1.0f - uvCrop;

        c.m_252986_(matrix, -radius, 0, -radius).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(matrix, -radius, TILT, radius).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u0, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(matrix, radius, TILT, radius).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(matrix, radius, 0, -radius).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u1, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 1, 0).m_5752_();

        // Each disc flushes its own texture buffer right away.
        buf.m_109912_(RenderType.m_234338_(texture));
    }

    /**
     * 渲染绕Y轴朝向的billboard，用于末影标记图标和玩家头顶标记。
     * 顶点顺序：左下->左上->右上->右下
     * uv = (0,0)->(0,1)->(1,1)->(1,0)
     */
    private static void renderBillboardY(MultiBufferSource.BufferSource buf,
                                           Matrix4f matrix, ResourceLocation texture,
                                           float size, float alpha) {
        // The quad is centred on the origin in the local XY plane; size 0.5 gives corners at
        // ±0.25. It is not flushed here.
        VertexConsumer c = buf.m_6299_(RenderType.m_234338_(texture));
        float hw = size / 2.0f;
        c.m_252986_(matrix, -hw, -hw, 0).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 0, 1).m_5752_();
        c.m_252986_(matrix, -hw, hw, 0).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 0, 1).m_5752_();
        c.m_252986_(matrix, hw, hw, 0).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 0, 1).m_5752_();
        c.m_252986_(matrix, hw, -hw, 0).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 0, 1).m_5752_();
    }

    /** 外部API：将实体加入末影标记列表 */
    public static void addMark(int entityId, long endTime) {
        // A later call for the same id replaces the stored end time, even with an earlier one.
        ENDER_MARKED_ENTITIES.put(entityId, endTime);
    }

    /** 清理过期标记 */
    private static void cleanupExpiredMarks(long gameTime) {
        // Removing through the entry-set iterator deletes the mark from the map itself.
        Iterator<Map.Entry<Integer, Long>> it = ENDER_MARKED_ENTITIES.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() <= gameTime) it.remove();
        }
    }
}
