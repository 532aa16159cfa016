/*
 * Drives a thrown paper plane through a fixed, age-based script and turns its end into a story
 * reward. The player constructor places the plane at the owner and launches it along a jittered
 * look direction. Each m_8119_ call then adds a small downward pull, shapes velocity and emits
 * trail particles for the current phase, and finally moves the entity by its own velocity. Two
 * synced floats, render alpha and glow intensity, carry the visual state and are also saved to and
 * loaded from tags. At the end of its life the plane removes itself with DISCARDED, and the
 * m_142687_ override unlocks a random unseen legend clue for the owning ServerPlayer.
 */
package com.bridetro.entity;

import com.bridetro.init.ModEntityTypes;
import com.bridetro.init.ModParticles;
import com.bridetro.network.NamelessBookSyncPacket;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.StoryManager;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * 纸飞机实体。
 *
 * <p>生命周期：
 * <ol>
 *   <li>phase 1 (0–20 tick)：直飞升空。</li>
 *   <li>phase 2 (21–100 tick)：盘旋飞行，尾部泛起微光。</li>
 *   <li>phase 3 (101–120 tick)：光芒增强，逐渐减速。</li>
 *   <li>phase 4 (121–140 tick)：渐隐消失；服务端移除时解锁一条传说线索。</li>
 * </ol>
 *
 * <p>服务端解锁逻辑：
 * 从全量 StoryManager 故事中随机取一条玩家尚未解锁的传说线索。
 */
public class PaperPlaneEntity extends Projectile {

    // Lifespan phase boundaries (ticks)
    private static final int MAX_LIFETIME   = 140;
    /**
     * The boundaries are compared with <=, so age 20 still counts as launch, 100 as looping and
     * 120 as pre-burst. MAX_LIFETIME is tested with >= inside the last branch.
     */
    private static final int PHASE_LAUNCH   = 20;   // 直飞结束，进入盘旋
    private static final int PHASE_LOOP_END = 100;  // 盘旋结束，准备爆发
    private static final int PHASE_BURST_START = 120; // 爆发开始

    // Synced data
    private static final EntityDataAccessor<Float> RENDER_ALPHA =
            SynchedEntityData.m_135353_(PaperPlaneEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Both accessors are registered against this class and initialised in m_8097_ to alpha 1.0 and
     * glow 0.0, so a new plane starts fully opaque with no glow.
     */
    private static final EntityDataAccessor<Float> GLOW_INTENSITY =
            SynchedEntityData.m_135353_(PaperPlaneEntity.class, EntityDataSerializers.f_135029_);

    // Spiral animation state
    private float turnPhase;
    /**
     * turnPhase is the angle fed to sin and cos in phase 2 and is seeded randomly in each
     * constructor, so planes thrown together do not sway in step. lastDir is assigned only by the
     * player constructor.
     */
    private Vec3  lastDir;

    public PaperPlaneEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // Random starting angle of up to 6.28, about one full turn.
        this.turnPhase = this.f_19796_.m_188501_() * 6.28F;
    }

    /**
     * Sets the owner, which m_142687_ later requires to be a ServerPlayer before it grants a clue.
     */
    public PaperPlaneEntity(Level level, Player player) {
        super(ModEntityTypes.PAPER_PLANE.get(), level);
        this.m_5602_(player);
        this.m_6034_(
            player.m_20185_(),
            player.m_20186_() + player.m_20192_() - 0.1,
            player.m_20189_()
        );
        this.m_146922_(player.m_146908_());
        this.m_146926_(player.m_146909_());

        // 初速方向：玩家视线方向 + 随机微偏，略向上
        Vec3 look = player.m_20154_();
        // yawJ is added to both x and z, and pitchJ carries a fixed 0.15 upward bias plus a
        // smaller random spread, so the throw is tilted upward relative to the look vector before
        // it is normalised.
        double yawJ   = (this.f_19796_.m_188500_() - 0.5) * 0.3;
        double pitchJ = 0.15 + (this.f_19796_.m_188500_() - 0.5) * 0.15;
        Vec3 dir = look.m_82520_(yawJ, pitchJ, yawJ).m_82541_();

        // The normalised direction is scaled by 1.4, so the plane leaves at speed 1.4 whatever the
        // jitter was.
        this.m_20256_(dir.m_82490_(1.4));
        this.lastDir   = dir;
        this.turnPhase = this.f_19796_.m_188501_() * 6.28F;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(RENDER_ALPHA, 1.0F);
        this.f_19804_.m_135372_(GLOW_INTENSITY, 0.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Returns early if the super update has already removed the entity, so no phase logic or
        // movement runs on a removed plane.
        if (this.m_213877_()) return;

        int age = this.f_19797_;
        Vec3 vel = this.m_20184_();
        // A constant 0.002 downward nudge is applied on every update before the phase branch, so
        // each phase's velocity scaling also damps this pull.
        this.m_20256_(vel.m_82520_(0.0, -0.002, 0.0));

        // ── Phase 1: 直飞升空 (0–20) ──────────────────────────────────
        if (age <= PHASE_LAUNCH) {
            // Phase 1 keeps the glow at zero and bleeds 0.5% of speed per update; over the 21
            // launch updates (ages 0 to 20) that leaves about 0.995^21 ≈ 0.90 of the launch speed,
            // ignoring the nudge.
            this.setGlowIntensity(0.0F);
            this.m_20256_(this.m_20184_().m_82490_(0.995));

        // ── Phase 2: 盘旋 (21–100) ────────────────────────────────────
        } else if (age <= PHASE_LOOP_END) {
            // progress runs from 1/80 at age 21 to 1.0 at age 100. For example, age 60 gives 0.5
            // and a glow of 0.2, so the glow reaches 0.4 just as phase 3 begins.
            float progress = (float)(age - PHASE_LAUNCH) / (float)(PHASE_LOOP_END - PHASE_LAUNCH);
            this.setGlowIntensity(progress * 0.4F);

            // Advancing 0.04 per update means sin completes a cycle about every 157 updates.
            // Across the 80 loop updates the sideways push therefore sweeps roughly half a cycle
            // from its random start.
            this.turnPhase += 0.04F;
            vel = this.m_20184_();
            double speed = vel.m_82553_();
            // Below speed 0.05 the spiral is skipped, which avoids normalising a near-zero
            // velocity.
            if (speed > 0.05) {
                Vec3 dir   = vel.m_82541_();
                Vec3 up    = new Vec3(0, 1, 0);
                Vec3 right = dir.m_82537_(up).m_82541_();
                // If the side axis built from dir and up has near-zero squared length, a fixed +X
                // axis is used instead.
                if (right.m_82556_() < 0.01) right = new Vec3(1, 0, 0);

                double spiralStrength = 0.02;
                // Both forces scale with the current speed. At speed 1.0 the sideways push peaks
                // at 0.02 and the lift at 0.005, and the sum is then damped by 0.995.
                Vec3 spiralForce = right.m_82490_(Math.sin(this.turnPhase) * spiralStrength * speed);
                double liftStrength = 0.005;
                Vec3 liftForce = up.m_82490_(Math.cos(this.turnPhase * 0.7F) * liftStrength * speed);
                double drag = 0.995;
                this.m_20256_(vel.m_82549_(spiralForce).m_82549_(liftForce).m_82490_(drag));
            }

            // Particles are emitted only when f_46443_ is true; velocity and the synced values are
            // updated either way.
            if (this.m_9236_().f_46443_) {
                // 尾迹：原版粒子 + GENERIC_GLOW 混合
                Vec3 pos = this.m_20182_();
                // The plain trail appears every third update. The glow trail below appears every
                // fourth update once progress exceeds 0.5, which means from age 61 onward.
                if (age % 3 == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123783_,
                        pos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        pos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        (this.f_19796_.m_188500_() - 0.5) * 0.01,
                        -0.01,
                        (this.f_19796_.m_188500_() - 0.5) * 0.01);
                }
                // GENERIC_GLOW 尾迹（后半段才出现）
                if (progress > 0.5F && age % 4 == 0) {
                    this.m_9236_().m_7106_(ModParticles.GENERIC_GLOW.get(),
                        pos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        pos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        (this.f_19796_.m_188500_() - 0.5) * 0.005,
                        0.01,
                        (this.f_19796_.m_188500_() - 0.5) * 0.005);
                }
            }

        // ── Phase 3: 准备爆发 (101–120) ───────────────────────────────
        } else if (age <= PHASE_BURST_START) {
            // burstProg goes from 0.05 at age 101 to 1.0 at age 120, raising the glow linearly
            // from 0.4 to 1.0; for example, age 110 gives 0.7. Speed is cut by 3% per update.
            float burstProg = (float)(age - PHASE_LOOP_END) / (float)(PHASE_BURST_START - PHASE_LOOP_END);
            this.setGlowIntensity(0.4F + burstProg * 0.6F);
            this.m_20256_(this.m_20184_().m_82490_(0.97));

            if (this.m_9236_().f_46443_) {
                Vec3 pos = this.m_20182_();
                // Emits on every second update with a wider 0.3 spread, so the particles cluster
                // more densely than in phase 2.
                if (age % 2 == 0) {
                    // 爆发前微粒子集中：全部用 GENERIC_GLOW
                    this.m_9236_().m_7106_(ModParticles.GENERIC_GLOW.get(),
                        pos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        pos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        (this.f_19796_.m_188500_() - 0.5) * 0.008,
                        0.005,
                        (this.f_19796_.m_188500_() - 0.5) * 0.008);
                }
            }

        // ── Phase 4: 渐隐消失 (121–140) ───────────────────────────────
        } else {
            // fadeProg is 0.5 at age 130 (alpha 0.5) and 1.0 at age 140 (alpha 0), which lines up
            // with the removal check below. Glow is pinned at 1.0 and speed drops by 15% per
            // update.
            float fadeProg = (float)(age - PHASE_BURST_START) / (float)(MAX_LIFETIME - PHASE_BURST_START);
            this.setGlowIntensity(1.0F);
            this.setRenderAlpha(1.0F - fadeProg);
            this.m_20256_(this.m_20184_().m_82490_(0.85));

            if (this.m_9236_().f_46443_) {
                Vec3 pos = this.m_20182_();
                // 爆发：GENERIC_GLOW 扇形散射（主要效果）
                for (int i = 0; i < 4; i++) {
                    double angle = this.f_19796_.m_188500_() * 6.28;
                    double speed = 0.04 + this.f_19796_.m_188500_() * 0.06;
                    this.m_9236_().m_7106_(ModParticles.GENERIC_GLOW.get(),
                        pos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                        pos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        Math.cos(angle) * speed,
                        this.f_19796_.m_188500_() * 0.04,
                        Math.sin(angle) * speed);
                }
                // 原版粒子炸散（辅助，少量）
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        pos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                        pos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        (this.f_19796_.m_188500_() - 0.5) * 0.08,
                        this.f_19796_.m_188500_() * 0.04,
                        (this.f_19796_.m_188500_() - 0.5) * 0.08);
                }
            }

            // Removing with DISCARDED at age 140 is what routes through the m_142687_ override
            // below and grants the clue.
            if (age >= MAX_LIFETIME) {
                this.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }

        // The entity moves itself by its final velocity after the phase branch, so any velocity
        // change made above takes effect in the same update.
        vel = this.m_20184_();
        this.m_6034_(this.m_20185_() + vel.f_82479_, this.m_20186_() + vel.f_82480_, this.m_20189_() + vel.f_82481_);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The reward needs a level where f_46443_ is false and an owner that is a ServerPlayer;
        // every other case falls through to the super call.
        if (!this.m_9236_().f_46443_
                && this.m_19749_() instanceof ServerPlayer sp) {
            // Only DISCARDED (which the lifetime end uses) and KILLED removals grant a clue; any
            // other reason removes the plane without a reward.
            if (reason == Entity.RemovalReason.DISCARDED || reason == Entity.RemovalReason.KILLED) {
                // If the player has no story capability, nothing is unlocked and no message is
                // sent.
                PlayerStoryData data = sp.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA)
                        .resolve().orElse(null);
                if (data != null) {
                    // 从所有故事中随机选一条未解锁的线索
                    List<String> candidates = StoryManager.getAllStories().keySet().stream()
                            .filter(id -> !data.isLegendClueUnlocked(id))
                            .collect(Collectors.toList());
                    if (!candidates.isEmpty()) {
                        String chosen = candidates.get(
                                this.f_19796_.m_188503_(candidates.size()));
                        data.unlockLegendClue(chosen);
                        // The sync runs right after the unlock, so the client's book data includes
                        // the new clue.
                        NamelessBookSyncPacket.syncToClient(sp);
                        sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                            "\u00a7b\u7eb8\u98de\u673a\u8f7d\u7740\u8bb0\u5fc6\u98de\u5411\u8fdc\u65b9\u2026\u2026"));
                        sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                            "\u00a77\u65b0\u4f20\u8bf4\u5df2\u89e3\u9501\uff1a\u00a7f" +
                            StoryManager.getStory(chosen).getTitle()));
                    } else {
                        // When the candidate list is empty, because every clue is unlocked or
                        // there are no stories, this single message is sent instead.
                        sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                            "\u00a77\u7eb8\u98de\u673a\u5728\u7a7a\u4e2d\u76d8\u65cb\u4e00\u5708\uff0c\u7f13\u7f13\u98d8\u843d\u2014\u2014\u6240\u6709\u4f20\u8bf4\u90fd\u5df2\u89e3\u9501\u3002"));
                    }
                }
            }
        }
        // super is called last on every path, so removal always goes ahead after the reward logic.
        super.m_142687_(reason);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so that clients can create this mod-registered entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saved next to the super data. The loader restores each key only if it is present, so a
        // tag without these keys keeps the m_8097_ defaults.
        tag.m_128350_("RenderAlpha",   this.getRenderAlpha());
        tag.m_128350_("GlowIntensity", this.getGlowIntensity());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("RenderAlpha"))   this.setRenderAlpha(tag.m_128457_("RenderAlpha"));
        if (tag.m_128441_("GlowIntensity")) this.setGlowIntensity(tag.m_128457_("GlowIntensity"));
    }

    @Override
    public boolean m_142391_() { return false; }

    // ── Accessors ───────────────────────────────────────────────────────────
    public float getRenderAlpha()  { return this.f_19804_.m_135370_(RENDER_ALPHA);   }
    public void  setRenderAlpha(float a)  { this.f_19804_.m_135381_(RENDER_ALPHA, a); }
    public float getGlowIntensity() { return this.f_19804_.m_135370_(GLOW_INTENSITY); }
    public void  setGlowIntensity(float g) { this.f_19804_.m_135381_(GLOW_INTENSITY, g); }
}
