/*
 * Server-driven force-field sphere that either deploys at once at a center point or first flies as
 * a small ball and deploys where it hits a block or entity. Both constructors store the final
 * radius in the synced CAGE_RADIUS. The flying one keeps VISUAL_RADIUS at the 1.5 flight size
 * until deploy copies the final radius over, and the barrier and particles both use VISUAL_RADIUS.
 * Once deployed, each server tick checks expiry (skipped while locked), then pushes living
 * entities in the outer 1.5-block shell back to its inner edge. Removal calls
 * LifeStringPool.removeCageFromTracking whenever ownerUuid is set, and expiry also writes a
 * cooldown into the owner's persistent data.
 */
package com.bridetro.entity;

import com.bridetro.init.ModEntityTypes;
import com.bridetro.story.LifeStringPool;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * 黑鸦之笼实体 - 阻挡生物的力场球
 * 飞行阶段击中方块或实体后展开到指定半径 → 靠近球壁的生物被推回 → 持续一段时间后消失
 */
public class CrowCageEntity extends Entity {

    // 默认半径8格
    private static final int DEFAULT_RADIUS = 8;

    // 飞行最大tick数
    private static final int MAX_FLIGHT_TICKS = 100; // 5 seconds max flight
    // 飞行时球体的视觉半径（格数）
    private static final float FLIGHT_RADIUS = 1.5F;

    // 实体数据同步
    private static final EntityDataAccessor<Integer> CAGE_RADIUS =
            SynchedEntityData.m_135353_(CrowCageEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Size used for the barrier and particles. It can differ from CAGE_RADIUS only while flying or
     * when loaded from a tag.
     */
    private static final EntityDataAccessor<Float> VISUAL_RADIUS =
            SynchedEntityData.m_135353_(CrowCageEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Absolute game time at which a deployed cage expires. The flying constructor leaves it unset
     * until deploy fills it in.
     */
    private long expireTime;
    private UUID ownerUuid;
    private int cooldownTicks;       // 消失后给主人的冷却tick数
    /**
     * Makes sure the owner's cooldown is written only once, even if expiry is checked again before
     * removal takes effect.
     */
    private boolean appliedCooldown;
    private boolean locked;

    // 飞行状态
    private Vec3 targetPos;          // 目标位置（展开位置）
    /**
     * Chooses between tickFlight and tickDeployed each server tick; it is restored from the saved
     * FlyTarget keys.
     */
    private boolean flying;          // 是否正在飞行

    public CrowCageEntity(EntityType<? extends CrowCageEntity> type, Level level) {
        super(type, level);
        // No gravity is what keeps the flight in a straight line along its motion, with nothing
        // else changing its speed.
        m_20242_(true);
        m_20331_(true);
    }

    /**
     * 直接在中心位置展开
     */
    public CrowCageEntity(Level level, Vec3 center, int radius, UUID ownerUuid, int cooldownTicks) {
        this(ModEntityTypes.CROW_CAGE.get(), level);
        m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        this.f_19804_.m_135381_(CAGE_RADIUS, radius);
        this.f_19804_.m_135381_(VISUAL_RADIUS, (float) radius);
        this.ownerUuid = ownerUuid;
        this.cooldownTicks = cooldownTicks;
        // A directly placed cage counts its 300-tick life from construction; a flying cage starts
        // counting only when deploy runs.
        this.expireTime = level.m_46467_() + CAGE_DURATION;
    }

    /**
     * 从生成位置飞出，击中后展开到指定半径
     */
    public CrowCageEntity(Level level, Player owner, Vec3 spawnPos, Vec3 targetPos,
                          int finalRadius, int cooldownTicks) {
        this(ModEntityTypes.CROW_CAGE.get(), level);
        m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        this.f_19804_.m_135381_(CAGE_RADIUS, finalRadius);
        // The final radius waits in CAGE_RADIUS while the ball flies at the small visual size.
        this.f_19804_.m_135381_(VISUAL_RADIUS, FLIGHT_RADIUS);
        this.ownerUuid = owner.m_20148_();
        this.cooldownTicks = cooldownTicks;
        this.targetPos = targetPos;
        this.flying = true;
    }

    public int getCageRadius() {
        return this.f_19804_.m_135370_(CAGE_RADIUS);
    }

    public void setCageRadius(int r) {
        this.f_19804_.m_135381_(CAGE_RADIUS, r);
    }

    public float getVisualRadius() {
        return this.f_19804_.m_135370_(VISUAL_RADIUS);
    }

    public UUID getOwnerUuid() { return ownerUuid; }

    public void lock() { this.locked = true; }
    public void unlock() { this.locked = false; }
    public boolean isLocked() { return locked; }

    public boolean isFlying() { return flying; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All movement, deployment, barrier and expiry logic runs only on the server; clients just
        // render the synced radii.
        if (m_9236_().f_46443_) return; // 客户端跳过

        if (flying) {
            tickFlight();
        } else {
            tickDeployed();
        }
    }

    /**
     * 飞行阶段 - 每tick按速度移动，击中方块或实体即展开
     */
    private void tickFlight() {
        Vec3 pos = m_20182_();

        // 距离主人超过64格则销毁
        if (ownerUuid != null) {
            // The 64-block leash is checked only when the owner is found in this level. If not,
            // the flight continues until the tick limit.
            Player owner = m_9236_().m_46003_(ownerUuid);
            if (owner != null && pos.m_82554_(owner.m_20182_()) > 64.0) {
                LifeStringPool.removeCageFromTracking(ownerUuid);
                m_146870_();
                return;
            }
        }

        // 超时 - 自由飞行时限后销毁（不展开）
        if (this.f_19797_ > MAX_FLIGHT_TICKS) {
            LifeStringPool.removeCageFromTracking(ownerUuid);
            m_146870_();
            return;
        }

        Vec3 motion = m_20184_();
        // Below a speed of 0.1 blocks per tick (squared length 0.01) the ball neither moves nor
        // checks for hits, but the tick limit above still removes it.
        if (motion.m_82556_() < 0.01) return;

        // 每tick检测碰撞
        if (!m_9236_().f_46443_) {
            HitResult hit = ProjectileUtil.m_278158_(this,
                    (e) -> e.m_6084_() && e != this);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // The hit location replaces the planned target, so the cage deploys where the ball
                // actually struck.
                this.targetPos = hit.m_82450_();
                deploy();
                return;
            }
        }

        // 自由飞行 - 直线移动（无重力）
        m_6478_(MoverType.SELF, motion);
    }

    /**
     * 展开 - 切换到目标位置最终半径的力场
     */
    private void deploy() {
        this.flying = false;
        this.f_19804_.m_135381_(VISUAL_RADIUS, (float) getCageRadius());
        m_6034_(this.targetPos.f_82479_, this.targetPos.f_82480_, this.targetPos.f_82481_);
        this.expireTime = m_9236_().m_46467_() + CAGE_DURATION;

        // 展开特效
        if (m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < 30; i++) {
                // Places 30 feathers 12 degrees apart on a ring of the final radius. Vertical
                // offset is scaled by 0.3, so the ring is a flattened ellipse, not a circle.
                double a = 2 * Math.PI * i / 30;
                double r = getCageRadius();
                sl.m_8767_(ParticleTypes.f_123810_,
                        this.m_20185_() + Math.cos(a) * r,
                        this.m_20186_() + Math.sin(a) * r * 0.3,
                        this.m_20189_() + Math.sin(a) * r,
                        1, 0.05, 0.05, 0.05, 0.02);
            }
            sl.m_8767_(ParticleTypes.f_175830_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    30, getCageRadius(), getCageRadius(), getCageRadius(), 0.5);
        }
    }

    /**
     * 展开状态 - 处理持续时间和阻挡
     */
    private void tickDeployed() {
        // 过期检查（锁定时不过期）
        if (!locked && m_9236_().m_46467_() >= expireTime) {
            // When the owner is not an online ServerPlayer, no cooldown is written but
            // appliedCooldown is still set.
            if (!appliedCooldown && ownerUuid != null) {
                appliedCooldown = true;
                Player owner = m_9236_().m_46003_(ownerUuid);
                if (owner instanceof ServerPlayer sp) {
                    // Stores an absolute expiry time, so a 200-tick cooldown written at game time
                    // 1000 reads 1200.
                    sp.getPersistentData().m_128356_("LifeString_CrowCageCooldown",
                            m_9236_().m_46467_() + cooldownTicks);
                }
            }
            if (ownerUuid != null) {
                LifeStringPool.removeCageFromTracking(ownerUuid);
            }
            m_146870_();
            return;
        }

        // 处理阻挡
        doBarrier();

        // 特效
        spawnParticles();
    }

    /**
     * 处理阻挡 - 位于球壁区域内的生物被推回到球壁内侧并减速
     */
    private void doBarrier() {
        double r = getVisualRadius();
        // Only entities between wall and r, a shell 1.5 blocks thick, are moved. Anything deeper
        // inside or outside the sphere is left alone, and the owner gets no exception.
        double wall = r - FLIGHT_RADIUS;
        // The search box reaches one block past the sphere on every axis, so entities whose
        // position is near the shell are still found.
        AABB checkBox = new AABB(
                m_20185_() - r - 1, m_20186_() - r - 1, m_20189_() - r - 1,
                m_20185_() + r + 1, m_20186_() + r + 1, m_20189_() + r + 1
        );

        // 处理生物实体
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, checkBox)) {
            Vec3 pos = e.m_20182_();
            double dx = pos.f_82479_ - m_20185_();
            double dy = pos.f_82480_ - m_20186_();
            double dz = pos.f_82481_ - m_20189_();
            double dist3D = Math.sqrt(dx * dx + dy * dy + dz * dz);

            if (dist3D >= r) continue;
            if (dist3D <= wall) continue;

            // 修正位置到墙壁上并抑制移动
            double factor = wall / dist3D;
            e.m_6021_(
                    m_20185_() + dx * factor,
                    m_20186_() + dy * factor,
                    m_20189_() + dz * factor
            );
            // Cuts the entity's velocity to a tenth, so it can't simply carry on through the shell
            // next tick.
            e.m_20256_(e.m_20184_().m_82490_(0.1));
            e.f_19864_ = true;
        }
    }

    private void spawnParticles() {
        // Every 5 ticks three feathers appear at random points on the sphere, using spherical
        // angles so they cover the whole surface.
        if (m_9236_() instanceof ServerLevel sl && this.f_19797_ % 5 == 0) {
            // 球形表面飞舞的黑羽粒子
            for (int i = 0; i < 3; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                double phi = f_19796_.m_188500_() * Math.PI;
                double x = this.m_20185_() + Math.cos(angle) * Math.sin(phi) * getVisualRadius();
                double y = this.m_20186_() + Math.cos(phi) * getVisualRadius();
                double z = this.m_20189_() + Math.sin(angle) * Math.sin(phi) * getVisualRadius();
                sl.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.0, 0.0, 0.0, 0.01);
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults of 8 apply until a constructor or a load sets the radii.
        this.f_19804_.m_135372_(CAGE_RADIUS, Integer.valueOf(DEFAULT_RADIUS));
        this.f_19804_.m_135372_(VISUAL_RADIUS, Float.valueOf((float) DEFAULT_RADIUS));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.expireTime = tag.m_128454_("ExpireTime");
        // A tag without CageRadius falls back to 8. One without VisualRadius falls back to the
        // cage radius, which treats the cage as deployed-size.
        this.f_19804_.m_135381_(CAGE_RADIUS, tag.m_128441_("CageRadius") ? tag.m_128451_("CageRadius") : DEFAULT_RADIUS);
        this.f_19804_.m_135381_(VISUAL_RADIUS, tag.m_128441_("VisualRadius") ? tag.m_128457_("VisualRadius") : (float) this.f_19804_.m_135370_(CAGE_RADIUS));
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUuid = tag.m_128342_("OwnerUUID");
        }
        this.cooldownTicks = tag.m_128451_("CooldownTicks");
        this.appliedCooldown = tag.m_128471_("AppliedCooldown");
        // 两个key任一为true即锁定
        this.locked = tag.m_128471_("CageLocked") || tag.m_128471_("Locked");
        // The presence of the fly target alone restores the flying state; save writes it only
        // while flying with a target.
        if (tag.m_128441_("FlyTargetX")) {
            this.flying = true;
            this.targetPos = new Vec3(
                    tag.m_128459_("FlyTargetX"),
                    tag.m_128459_("FlyTargetY"),
                    tag.m_128459_("FlyTargetZ")
            );
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128356_("ExpireTime", this.expireTime);
        tag.m_128405_("CageRadius", this.f_19804_.m_135370_(CAGE_RADIUS));
        tag.m_128350_("VisualRadius", this.f_19804_.m_135370_(VISUAL_RADIUS));
        tag.m_128350_("VisualRadius", this.f_19804_.m_135370_(VISUAL_RADIUS));
        if (this.ownerUuid != null) {
            tag.m_128362_("OwnerUUID", this.ownerUuid);
        }
        tag.m_128405_("CooldownTicks", this.cooldownTicks);
        tag.m_128379_("AppliedCooldown", this.appliedCooldown);
        tag.m_128379_("CageLocked", this.locked);
        tag.m_128379_("Locked", this.locked);
        if (this.flying && this.targetPos != null) {
            tag.m_128347_("FlyTargetX", this.targetPos.f_82479_);
            tag.m_128347_("FlyTargetY", this.targetPos.f_82480_);
            tag.m_128347_("FlyTargetZ", this.targetPos.f_82481_);
        }
    }

    public boolean m_142391_() { return false; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so clients can create this entity type when it appears.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Life of a deployed cage in ticks, 15 seconds at 20 ticks per second.
     */
    public static final int CAGE_DURATION = 300;
}
