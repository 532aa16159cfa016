/*
 * Draws the sword projectile entity as a held-item model followed by a tube-shaped trail, and
 * reads the per-player projectile transform settings. Settings come first from the network
 * snapshot in clientProjConfig and otherwise from the local player's persistent data.
 * LightDisplayRenderer sends the model through renderToolItem via a CaptureBuffer, which records
 * the bounds of the opaque vertices. It maps those bounds back into offsets from the entity
 * position, sends them to the server, and then builds the trail from the entity's trail points
 * using the shared CIRCLE_CACHE ring. AlphaBuffer and AlphaVertexConsumer scale the vertex alpha
 * when the model is partly transparent.
 */
package com.bridetro.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.SwordBoundsPacket;
import com.bridetro.story.LifeStringPool;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Рендер предметов-снарядов (ImperialSwordEntity) и чтение projectile-настроек.
 *
 * Значения читаются из clientProjConfig (пришедшего по сети), иначе из
 * Minecraft.getInstance().player.getPersistentData().
 *
 * Ключи projectile-настроек:
 *   bridetro.proj_rot_x          — Pitch, °
 *   bridetro.proj_rot_y          — Yaw, °
 *   bridetro.proj_rot_z          — Roll, °
 *   bridetro.proj_offset_lr      — Left/Right offset
 *   bridetro.proj_offset_fb      — Forward/Backward offset
 *   bridetro.proj_offset_ud      — Up/Down offset
 *   bridetro.proj_view_compensation — bool, компенсировать камеру
 */
public class ProjectileRenderers {
    /**
     * Passed as the packed light to every renderToolItem draw, so the light argument that m_7392_
     * receives is never used for the model.
     */
    private static final int FULL_BRIGHT = 15_728_880;

    /** Последний снимок projConfig, пришедший по network. */
    private static CompoundTag clientProjConfig = null;

    /**
     * Replaces the whole snapshot; passing null makes configVal and configBool fall back to the
     * local player's persistent data.
     */
    public static void setClientProjConfig(CompoundTag tag) {
        clientProjConfig = tag;
    }

    /**
     * Обновляет конкретный ключ в clientProjConfig.
     */
    public static void updateClientProjEntry(String key, double value) {
        // Creates the tag on first use so a single key can arrive before any full snapshot.
        if (clientProjConfig == null) clientProjConfig = new CompoundTag();
        clientProjConfig.m_128347_(key, value);
    }

    /**
     * Буфер передаёт все вершины дальше и накапливает AABB прошедших через него вершин.
     * Прозрачные пиксели текстуры (alpha=0) исключаются из bounding box.
     */
    private static class CaptureBuffer implements MultiBufferSource {
        /**
         * Minimums start at Float.MAX_VALUE and maximums at -Float.MAX_VALUE, so the first counted
         * vertex sets both ends of each axis; any stays false until then.
         */
        float mnX = Float.MAX_VALUE, mxX = -Float.MAX_VALUE;
        float mnY = Float.MAX_VALUE, mxY = -Float.MAX_VALUE;
        float mnZ = Float.MAX_VALUE, mxZ = -Float.MAX_VALUE;
        boolean any = false;
        private final MultiBufferSource wrapped;
        private final TextureAtlasSprite sprite;
        private NativeImage img;
        // Последняя позиция и UV для проверки alpha в endVertex()
        private double tmpX, tmpY, tmpZ;

        /**
         * The original sprite image is fetched once per buffer; if the sprite is null or the
         * lookup throws, img stays null and every vertex counts toward the bounds.
         */
        CaptureBuffer(MultiBufferSource wrapped, TextureAtlasSprite sprite) {
            this.wrapped = wrapped;
            this.sprite = sprite;
            try { if (sprite != null) img = sprite.m_245424_().getOriginalImage(); } catch (Exception ignored) {}
        }

        /**
         * Returns null when no vertex was counted, which is what stops the caller from sending a
         * bounds packet.
         */
        AABB getAABB() {
            return any ? new AABB(mnX, mnY, mnZ, mxX, mxY, mxZ) : null;
        }

        @Override
        public VertexConsumer m_6299_(RenderType rt) {
            // Each requested consumer forwards to the wrapped buffer's consumer for the same
            // render type, so the model still draws while it is measured.
            VertexConsumer real = (wrapped != null) ? wrapped.m_6299_(rt) : null;

            // The position is kept in the outer fields, which all consumers from this buffer
            // share, while the UV is kept per consumer; both are read when the vertex is closed.
            return new VertexConsumer() {
                private float tmpU, tmpV;

                @Override public VertexConsumer m_5483_(double x, double y, double z) {
                    tmpX = x; tmpY = y; tmpZ = z;
                    if (real != null) real.m_5483_(x, y, z);
                    return this;
                }
                @Override public VertexConsumer m_7421_(float u, float v) {
                    tmpU = u; tmpV = v;
                    if (real != null) real.m_7421_(u, v);
                    return this;
                }
                // Reads the position and UV recorded since the previous vertex, so the UV call
                // must come before this call for the alpha test to use the right texel.
                @Override public void m_5752_() {
                    // Пропускаем прозрачные пиксели текстуры — не расширяют bounding box
                    if (img != null && sprite != null) {
                        // Maps the atlas UV into sprite pixels by its fraction of the sprite's UV
                        // span, e.g. a span from 0.25 to 0.5, u = 0.375 and width 16 gives (0.125
                        // / 0.25) * 16 = 8.
                        int px = (int)((tmpU - sprite.m_118409_()) / (sprite.m_118410_() - sprite.m_118409_()) * img.m_84982_());
                        int py = (int)((tmpV - sprite.m_118411_()) / (sprite.m_118412_() - sprite.m_118411_()) * img.m_85084_());
                        // A UV exactly on the far edge maps to px equal to the width, fails this
                        // range test and is counted like an opaque vertex.
                        if (px >= 0 && px < img.m_84982_() && py >= 0 && py < img.m_85084_()) {
                            // Takes the top byte of the pixel int as alpha; a zero there means the
                            // vertex is still forwarded for drawing but left out of the bounds.
                            if (((img.m_84985_(px, py) >> 24) & 0xFF) == 0) {
                                if (real != null) real.m_5752_();
                                return;
                            }
                        }
                    }
                    // The double position is narrowed to float per axis, and the min and max are
                    // updated independently.
                    any = true;
                    if (tmpX < mnX) mnX = (float)tmpX; if (tmpX > mxX) mxX = (float)tmpX;
                    if (tmpY < mnY) mnY = (float)tmpY; if (tmpY > mxY) mxY = (float)tmpY;
                    if (tmpZ < mnZ) mnZ = (float)tmpZ; if (tmpZ > mxZ) mxZ = (float)tmpZ;
                    if (real != null) real.m_5752_();
                }
                // The remaining calls only forward to the real consumer and do not affect the
                // bounds.
                @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
                    if (real != null) real.m_6122_(r,g,b,a); return this;
                }
                @Override public VertexConsumer m_7122_(int u, int v) {
                    if (real != null) real.m_7122_(u,v); return this;
                }
                @Override public VertexConsumer m_7120_(int u, int v) {
                    if (real != null) real.m_7120_(u,v); return this;
                }
                @Override public VertexConsumer m_5601_(float x, float y, float z) {
                    if (real != null) real.m_5601_(x,y,z); return this;
                }
                @Override public void m_7404_(int r,int g,int b,int a) {
                    if (real != null) real.m_7404_(r,g,b,a);
                }
                @Override public void m_141991_() {
                    if (real != null) real.m_141991_();
                }
            };
        }
    }

    /**
     * Рендерит через ванильный ItemRenderer.
     * Порядок трансформаций:
     *   modelOffset → -yaw → pitch → scale → rotX(Pitch) → rotY(Yaw) → rotZ(Roll) → translate(Up/Down, Forward/Backward, Left/Right) → [spin]
     *
     * @param aimYaw    горизонтальное направление полёта (для поворота в мировые координаты)
     * @param aimPitch  вертикальный угол полёта
     * @param modelOffset смещение модели от центра по Y
     */
    public static void renderToolItem(ItemStack tool, float scale, float alpha, PoseStack poseStack,
                                      MultiBufferSource buf, Level level, Player player,
                                      Runnable midCallback,
                                      float offFB, float offUD, float offLR,
                                      float rotX, float rotY, float rotZ,
                                      float aimYaw, float aimPitch,
                                      boolean viewCompEnabled,
                                      float spinAngle, float modelOffset) {
        // Returns before pushing the pose when m_41619_ reports true, so the stack stays balanced.
        if (tool.m_41619_()) return;
        // Alpha below 0.01 draws nothing, alpha from 0.01 up to 0.999 goes through AlphaBuffer,
        // and anything higher uses the caller's buffer unchanged.
        if (alpha < 0.01f) return; // полностью прозрачно — пропускаем
        ItemRenderer ir = Minecraft.m_91087_().m_91291_();

        // With both a level and a player, the model is resolved for that context; otherwise a
        // model comes from ir.m_115103_() for the stack alone.
        BakedModel model = (level != null && player != null)
                ? ir.m_174264_(tool, level, player, 0)
                : ir.m_115103_().m_109406_(tool);

        // Paired with the pop at the end, so the caller's pose is restored; LightDisplayRenderer
        // relies on this when it inverts the pose after the call.
        poseStack.m_85836_();

        // modelOffset: сдвиг по Y до всех поворотов
        if (modelOffset != 0) {
            poseStack.m_252880_(0.0F, modelOffset, 0.0F);
        }

        // ── Поворот к направлению полёта: yaw вокруг Y, pitch вокруг X ──
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-aimYaw));
        // Each rotation is multiplied onto the pose, so operations listed later act on the
        // vertices first: spin, then offset, then the user rotations, then scale, then the flight
        // rotation.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(aimPitch));

        // ── Size ──────────────────────────────────────────────────────────
        poseStack.m_85841_(scale, scale, scale);

        // ── Пользовательский поворот (Pitch/Yaw/Roll) ─────────────────────
        poseStack.m_252781_(Axis.f_252529_.m_252977_(rotX));
        // The user rotations are applied after scale, so they do not change the size, but the
        // offsets that follow are multiplied by the scale.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotZ));

        // ── Подстройка позиции ───────────────────────────────────────────
        // Применяем ПОСЛЕ вращений, чтобы значения offset трактовались
        // в ПОВЁРНУТОМ локальном пространстве.
        poseStack.m_252880_(offUD, offFB, offLR);

        // ── 3D-спин вокруг Z ──────────────────────────────────────────────
        if (spinAngle != 0f) {
            // Spin is added last, so it turns the model about its own Z axis after the offset has
            // been applied, e.g. at 157.5° the blade turns in place at the offset point.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(spinAngle));
        }

        // ── Alpha-буфер: применяет alpha ко всем вершинам этой отрисовки ──
        MultiBufferSource renderBuf = (alpha < 0.999f)
                ? new AlphaBuffer(buf, alpha)
                : buf;

        // The third-person right-hand display context sets the base item transform that all of the
        // pose changes above build on.
        ir.m_115143_(tool, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false, poseStack, renderBuf, FULL_BRIGHT, OverlayTexture.f_118083_, model);

        poseStack.m_85849_();
    }

    // ════════════════════════════════════════════════════════════════════════

    /**
     * Читает значение double projectile-config.
     * Приоритет: network-кэш → persistentData клиента. */
    private static double configVal(String key) {
        // The network snapshot wins per key; a snapshot without this key falls through to the
        // player's persistent data for that key alone.
        if (clientProjConfig != null && clientProjConfig.m_128441_(key))
            return clientProjConfig.m_128459_(key);
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p != null) {
            CompoundTag pd = p.getPersistentData();
            if (pd.m_128441_(key)) return pd.m_128459_(key);
        }
        // Returns 0 when neither source has the key or there is no local player, so an unset
        // rotation or offset changes nothing.
        return 0;
    }

    /**
     * Читает boolean projectile-config. */
    private static boolean configBool(String key) {
        // Uses the same lookup order as configVal and returns false when neither source has the
        // key.
        if (clientProjConfig != null && clientProjConfig.m_128441_(key))
            return clientProjConfig.m_128471_(key);
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p != null) {
            CompoundTag pd = p.getPersistentData();
            if (pd.m_128441_(key)) return pd.m_128471_(key);
        }
        return false;
    }

    /**
     * Each getter reads the shared client configuration by a fixed key, so the Player argument
     * does not change the result.
     */
    public static float getPlayerRotX(Player p) {
        return (float) configVal("bridetro.proj_rot_x");
    }

    public static float getPlayerRotY(Player p) {
        return (float) configVal("bridetro.proj_rot_y");
    }

    public static float getPlayerRotZ(Player p) {
        return (float) configVal("bridetro.proj_rot_z");
    }

    public static float getPlayerOffsetLeftRight(Player p) {
        return (float) configVal("bridetro.proj_offset_lr");
    }

    public static float getPlayerOffsetForward(Player p) {
        return (float) configVal("bridetro.proj_offset_fb");
    }

    public static float getPlayerOffsetUpDown(Player p) {
        return (float) configVal("bridetro.proj_offset_ud");
    }

    public static boolean isPlayerViewCompensation(Player p) {
        return configBool("bridetro.proj_view_compensation");
    }

    // ── CIRCLE_CACHE used by LightDisplayRenderer for trail ribbon rendering ──
    private static final int RIBBON_SEGS = 6;
    /**
     * Six unit vectors at 60° steps around a circle, e.g. i = 1 gives (0.5, 0.866); the trail loop
     * wraps back to index 0 to close the ring.
     */
    private static final float[][] CIRCLE_CACHE = new float[RIBBON_SEGS][2];
    static {
        for (int i = 0; i < RIBBON_SEGS; i++) {
            double a = 2 * Math.PI * i / RIBBON_SEGS;
            CIRCLE_CACHE[i][0] = (float) Math.cos(a);
            CIRCLE_CACHE[i][1] = (float) Math.sin(a);
        }
    }

    // ── LightDisplayRenderer ────────────────────────────────────────────────

    /**
     * Рендерит ImperialSwordEntity: модель меча и трейл за ним.
     */
    public static class LightDisplayRenderer extends EntityRenderer<Entity> {

        /**
         * The context goes straight to the base renderer; no state is kept here, and each frame
         * reads everything from the entity.
         */
        public LightDisplayRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        // No entity texture is bound
        @Override
        public ResourceLocation m_5478_(Entity e) { return null; }

        @Override
        public boolean m_5523_(Entity entity, Frustum frustum,
                                     double camX, double camY, double camZ) {
            // Always render: the frustum check on the entity box could hide the sword and its trail.
            return true;
        }

        /**
         * Draws the model first, then sends bounds, then draws the trail; the bounds step needs
         * the pose stack exactly as renderToolItem left it.
         */
        @Override
        public void m_7392_(Entity entity, float entityYaw, float partialTick,
                           PoseStack ps, MultiBufferSource buf, int light) {

            // Render ImperialSwordEntity: visual model + trail ribbon
            if (entity instanceof LifeStringPool.ImperialSwordEntity lae) {
                // Nothing is drawn without a local player, because the model lookup and the bounds
                // packet both need one.
                Player plr = Minecraft.m_91087_().f_91074_;
                if (plr == null) return;

                float aimYaw   = lae.getLaunchYaw();
                float aimPitch = lae.getLaunchPitch();

                float spinAngle = 0f; // only while spinning
                if (lae.isSpinning()) {
                    // Spin grows by 15° per tick and is smoothed by partialTick, e.g. f_19797_ =
                    // 10 and partialTick = 0.5 give 157.5°.
                    spinAngle = (lae.f_19797_ + partialTick) * 15.0F;
                }

                ItemStack laeTool = lae.getToolItem();

                // Sprite of the model, used for alpha checking in the capture buffer.
                TextureAtlasSprite eeSprite = null;
                // The sprite is only resolved for a non-empty tool; a null sprite turns off alpha
                // filtering in CaptureBuffer.
                if (!laeTool.m_41619_()) {
                    ItemRenderer ir0 = Minecraft.m_91087_().m_91291_();
                    BakedModel mdl0 = ir0.m_174264_(laeTool, entity.m_9236_(), plr, 0);
                    eeSprite = mdl0.m_6160_();
                }

                // Arsenal transform of the entity.
                float rotX  = lae.getArsenalRotX();
                float rotY  = lae.getArsenalRotY();
                float rotZ  = lae.getArsenalRotZ();
                float offLR = lae.getArsenalOffLR();
                float offFB = lae.getArsenalOffFB();
                float offUD = lae.getArsenalOffUD();

                // Capture-buffer for bounds measurement — also captures sprite for alpha checking
                CaptureBuffer cap = new CaptureBuffer(buf, eeSprite);
                // Measures through CaptureBuffer while it draws; the entity's arsenal values are
                // used for the rotations and offsets, not the player config getters.
                ProjectileRenderers.renderToolItem(
                        laeTool, lae.getToolSize(), lae.getRenderAlpha(), ps, cap,
                        entity.m_9236_(), plr, null,
                        offFB, offUD, offLR, rotX, rotY, rotZ,
                        aimYaw, aimPitch,
                        isPlayerViewCompensation(plr),
                        spinAngle, 0);

                // Send the measured AABB to the server while boundsFixed is not set.
                // Converts the view-space AABB back through the inverse of the entity pose,
                // stored as 6 floats relative to the lerped sword position.
                AABB modelAABB = cap.getAABB();
                if (modelAABB != null) {
                    // The packet is sent every frame until boundsFixed is set on the entity.
                    if (!lae.boundsFixed) {
                        // Bounds are sent relative to the interpolated entity position, so the
                        // server can add them to its own entity position. Vertices arrive in
                        // camera-rotated view space, so each corner of the box is mapped back
                        // through the inverse of the entity pose, which yields world-axis
                        // offsets from the lerped entity position.
                        Matrix4f inv = new Matrix4f(ps.m_85850_().m_252922_()).invert();
                        // The inverse is built from the pose after renderToolItem has popped its
                        // own changes, so it undoes only the entity pose and not the sword
                        // transform.
                        float[] dims = {
                            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                            -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE
                        };
                        // The three low bits of c pick min or max per axis, so all 8 box corners
                        // are visited, e.g. c = 5 (binary 101) gives max X, min Y, max Z.
                        for (int c = 0; c < 8; c++) {
                            Vector3f v = inv.transformPosition(new Vector3f(
                                    (float)((c & 1) == 0 ? modelAABB.f_82288_ : modelAABB.f_82291_),
                                    (float)((c & 2) == 0 ? modelAABB.f_82289_ : modelAABB.f_82292_),
                                    (float)((c & 4) == 0 ? modelAABB.f_82290_ : modelAABB.f_82293_)));
                            // dims holds min X, Y, Z in slots 0 to 2 and max X, Y, Z in slots 3 to
                            // 5, the box that encloses all the transformed corners.
                            dims[0] = Math.min(dims[0], v.x); dims[3] = Math.max(dims[3], v.x);
                            dims[1] = Math.min(dims[1], v.y); dims[4] = Math.max(dims[4], v.y);
                            dims[2] = Math.min(dims[2], v.z); dims[5] = Math.max(dims[5], v.z);
                        }
                        // The entity is identified to the server by m_20148_() alongside the six
                        // offsets.
                        ModNetwork.CHANNEL.sendToServer(
                                new SwordBoundsPacket(lae.m_20148_(), dims));
                    }
                }

                // ── Trail quads (after the tool model) ──
                if (!lae.trailEnabled) return;

                // Trail drawing is skipped when it is turned off or has no points, and after the
                // pose is pushed it also needs at least two points.
                List<LifeStringPool.ImperialSwordEntity.TrailQuad> trail = lae.trailQuads;
                if (trail.isEmpty()) return;

                // Base tube radius is half the tool size, e.g. size 2 gives bb = 1 before the
                // taper factors.
                float bb = lae.getToolSize() * 0.5f;

                // Lerped sword position (matches where the model is rendered)
                double lerpX = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
                // Interpolated entity position; each trail vertex is made relative to it, the same
                // origin the model is drawn from.
                double lerpY = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
                double lerpZ = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

                // The pose stays unchanged between this push and its pop; the push only supplies
                // the matrix that the vertex calls use.
                ps.m_85836_();
                Matrix4f mat = ps.m_85850_().m_252922_();

                // Trail vertices go to the uncaptured buffer, so they do not enlarge the measured
                // bounds.
                VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
                List<LifeStringPool.ImperialSwordEntity.TrailQuad> qr = trail;
                // The early return pops first to keep the pose stack balanced.
                int qn = qr.size(); if (qn < 2) { ps.m_85849_(); return; }

                // Suffix-sum: dn[i] = расстояние от точки i до последней точки (i=qn-1 → 0).
                float[] dn = new float[qn];
                // Example: points spaced 1 and 2 apart give dn = [3, 2, 0], so index 0 is farthest
                // along the path from the last point.
                dn[qn - 1] = 0;
                for (int i = qn - 2; i >= 0; i--)
                    dn[i] = dn[i + 1] + (float) qr.get(i).pos.m_82554_(qr.get(i + 1).pos);

                // Длина трейла пропорциональна размеру меча.
                float MAX_TRAIL = dn[0] * (lae.getToolSize() / 2.5f);
                // Ring section count; it must not exceed the CIRCLE_CACHE length of six.
                int segs = 6;

                // Each pair of neighbouring points is cut into steps of about 0.5 blocks, so long
                // gaps still bend the taper and fade smoothly.
                for (int qi = 1; qi < qn; qi++) {
                    LifeStringPool.ImperialSwordEntity.TrailQuad q0 = qr.get(qi - 1);
                    LifeStringPool.ImperialSwordEntity.TrailQuad q1 = qr.get(qi);
                    double segLen = q0.pos.m_82554_(q1.pos);
                    // Example: a gap of 1.3 gives 2 steps, and a gap of 0.2 still gives 1.
                    int steps = Math.max(1, (int)(segLen / 0.5));
                    for (int s = 0; s < steps; s++) {
                        float frac0 = (float) s / steps;
                        float frac1 = (float)(s + 1) / steps;
                        Vec3 p0 = q0.pos.m_165921_(q1.pos, frac0);
                        Vec3 p1 = q0.pos.m_165921_(q1.pos, frac1);

                        // The distance to the last point is interpolated within the segment, e.g.
                        // dn 3 to 2 at frac 0.5 gives 2.5.
                        float frN0 = dn[qi-1] + (dn[qi]-dn[qi-1])*frac0;
                        float frN1 = dn[qi-1] + (dn[qi]-dn[qi-1])*frac1;
                        // t is that distance over MAX_TRAIL; with tool size 2.5, MAX_TRAIL equals
                        // dn[0], so t runs from 1 at the first point to 0 at the last.
                        float t0 = frN0 / MAX_TRAIL;
                        float t1 = frN1 / MAX_TRAIL;

                        // Steps whose near end is at or beyond MAX_TRAIL are dropped, so a tool
                        // smaller than 2.5 shortens the drawn trail.
                        if (t0 >= 1f) continue;

                        // Толщина сужается к хвосту трейла.
                        float bb0 = bb * (1f - t0 * 0.9f) * 0.2f;
                        // The radius runs from 0.2 * bb at t = 0 down to 0.02 * bb at t = 1, e.g.
                        // bb = 1 and t = 0.5 give 0.11.
                        float bb1 = bb * (1f - t1 * 0.9f) * 0.2f;
                        // A step is skipped only when both ends are below 0.001; otherwise a tiny
                        // end takes the other end's radius.
                        if (bb0 < 0.001f && bb1 < 0.001f) continue;
                        if (bb0 < 0.001f) bb0 = bb1;
                        if (bb1 < 0.001f) bb1 = bb0;

                        // The direction is normalised after a length check, so points that
                        // coincide produce no quads instead of dividing by zero.
                        Vec3 seg = p1.m_82546_(p0); double sl = seg.m_82553_();
                        if (sl < 1e-6) continue; seg = seg.m_82490_(1.0 / sl);
                        // Side vector from the cross product with world up; for a nearly vertical
                        // step it is close to zero, so the next check replaces it.
                        Vec3 right = seg.m_82537_(new Vec3(0,1,0));

                        // Colors: white.
                        float r0 = 1f, g0 = 1f, b0 = 1f;
                        float r1 = 1f, g1 = 1f, b1 = 1f;
                        float a0=1.0f, a1=1.0f; // fading ends

                        // The fallback to (1,0,0) keeps the ring frame defined when the step
                        // points straight up or down.
                        if (right.m_82556_() < 0.01f) right = new Vec3(1,0,0);
                        // up is recomputed from right and the direction, so right, up and the
                        // direction are at right angles for the ring.
                        right = right.m_82541_(); Vec3 up = right.m_82537_(seg).m_82541_();
                        // Альфа гаснет к хвосту трейла.
                        float fadeA0 = Math.max(0f, 1f - frN0 / Math.max(dn[0], 1f) * 1.2f);
                        // Alpha falls to zero once the distance reaches dn[0] / 1.2, e.g. dn[0] =
                        // 6 fades out at 5; dn[0] is floored at 1 so very short trails stay
                        // visible.
                        float fadeA1 = Math.max(0f, 1f - frN1 / Math.max(dn[0], 1f) * 1.2f);
                        a0 *= fadeA0;
                        a1 *= fadeA1;

                        // Последний сегмент — конус до нуля
                        if (qi == qn - 1 && s == steps - 1) { bb1 = 0f; }

                        float u0 = frN0 / Math.max(dn[0], 1f), u1 = frN1 / Math.max(dn[0], 1f);

                        // Кольцевой цилиндр: segs=6 секций вокруг оси сегмента.
                        for (int ci = 0; ci < segs; ci++) {
                            // Each ring section uses the cached angle and the next one, wrapping 5
                            // to 0 so the tube closes.
                            float ci1 = CIRCLE_CACHE[ci][0], si1 = CIRCLE_CACHE[ci][1];
                            float ci2 = CIRCLE_CACHE[(ci+1)%segs][0], si2 = CIRCLE_CACHE[(ci+1)%segs][1];
                            // Ring offsets are the circle point expressed in the right/up frame,
                            // then scaled by each end's radius below.
                            float ox0 = (float)(right.f_82479_*ci1+up.f_82479_*si1), oy0 = (float)(right.f_82480_*ci1+up.f_82480_*si1), oz0 = (float)(right.f_82481_*ci1+up.f_82481_*si1);
                            float ox1 = (float)(right.f_82479_*ci2+up.f_82479_*si2), oy1 = (float)(right.f_82480_*ci2+up.f_82480_*si2), oz1 = (float)(right.f_82481_*ci2+up.f_82481_*si2);
                            float vt0 = 0f, vt1 = 1f;
                            double cs = lerpX, cs2 = lerpY, cs3 = lerpZ;
                            // Subtracting the interpolated entity position in double before
                            // narrowing to float keeps the offsets small and precise.
                            float ex0=(float)(p0.f_82479_-cs),  ey0=(float)(p0.f_82480_-cs2), ez0=(float)(p0.f_82481_-cs3);
                            float ex1=(float)(p1.f_82479_-cs),  ey1=(float)(p1.f_82480_-cs2), ez1=(float)(p1.f_82481_-cs3);
                            // One quad per section: two corners at the start radius and start
                            // alpha, then two at the end, given in reverse angle order to follow
                            // the ring edge.
                            vc.m_252986_(mat,ex0+ox0*bb0,ey0+oy0*bb0,ez0+oz0*bb0).m_85950_(r0,g0,b0,a0).m_5752_();
                            vc.m_252986_(mat,ex0+ox1*bb0,ey0+oy1*bb0,ez0+oz1*bb0).m_85950_(r0,g0,b0,a0).m_5752_();
                            vc.m_252986_(mat,ex1+ox1*bb1,ey1+oy1*bb1,ez1+oz1*bb1).m_85950_(r1,g1,b1,a1).m_5752_();
                            vc.m_252986_(mat,ex1+ox0*bb1,ey1+oy0*bb1,ez1+oz0*bb1).m_85950_(r1,g1,b1,a1).m_5752_();
                        }
                    }
                }
                // Closes the push made before the trail loop.
                ps.m_85849_();
            }
        }
    }

    /* ── AlphaBuffer ──────────────────────────────────────────────────────────
     * Wraps a MultiBufferSource; multiplies alpha of every vertex color by a
     * fixed [0..1] factor. Used by renderToolItem.
     */
    private record AlphaBuffer(MultiBufferSource wrapped, float alpha) implements MultiBufferSource {
        /**
         * Every consumer handed out is wrapped, so every vertex color drawn through this buffer
         * gets its alpha scaled.
         */
        @Override
        public VertexConsumer m_6299_(RenderType rt) {
            return new AlphaVertexConsumer(wrapped.m_6299_(rt), alpha);
        }
    }

    /**
     * Forwards every call unchanged except the two color calls, whose alpha is scaled.
     */
    private static class AlphaVertexConsumer implements VertexConsumer {
        private final VertexConsumer wrapped;
        private final float alpha;
        AlphaVertexConsumer(VertexConsumer wrapped, float alpha) {
            this.wrapped = wrapped; this.alpha = alpha;
        }
        @Override public VertexConsumer m_5483_(double x, double y, double z) { wrapped.m_5483_(x,y,z); return this; }
        /**
         * Alpha is truncated to int after scaling, e.g. 255 * 0.3 = 76.5 becomes 76.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { wrapped.m_6122_(r,g,b,(int)(a*alpha)); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { wrapped.m_7421_(u,v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { wrapped.m_7122_(u,v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { wrapped.m_7120_(u,v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { wrapped.m_5601_(x,y,z); return this; }
        @Override public void m_5752_() { wrapped.m_5752_(); }
        /**
         * Applies the same scaling to the other color call, so that path fades the same way.
         */
        @Override public void m_7404_(int r, int g, int b, int a) { wrapped.m_7404_(r,g,b,(int)(a*alpha)); }
        @Override public void m_141991_() { wrapped.m_141991_(); }
    }
}
