// Stand-in for the host (Minecraft 1.20.1 / Forge): base entity with position, motion, data and save/load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Holds an entity's position, motion, rotation, riding links, flags, removal reason and saved
 * data, with plain getters and setters over those fields; subclasses supply their synced data,
 * extra saving and extra loading through the three abstract hooks that the constructor, save and
 * load call.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** Whether the entity is gone for good (killed or discarded), not only unloaded. */
        public boolean m_146965_() {
            return destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private RemovalReason removalReason;
    private boolean removedFromWorldCalled;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean onGround;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    protected Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;

    public boolean f_19794_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    public final SynchedEntityData f_19804_;
    public int f_19797_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.gatherCapabilities();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    /** A client copy takes the id of the server's entity it stands for. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type.m_20675_());
    }


    public boolean m_8077_() {
        return customName != null;
    }

    /**
     * With no level this stub hands out a fresh DamageSources; the game always asks the level for
     * it.
     */
    public DamageSources m_269291_() {
        return level != null ? level.m_269111_() : new DamageSources();
    }

    public void m_213846_(Component message) {
    }

    // ---- position and rotation ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_20219_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.f_19854_ = this.f_19790_ = pos.f_82479_;
        this.f_19855_ = this.f_19791_ = pos.f_82480_;
        this.f_19856_ = this.f_19792_ = pos.f_82481_;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    public void m_6210_() {
        this.dimensions = m_6972_(pose);
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public AABB m_20191_() {
        EntityDimensions d = dimensions;
        double hw = d.f_20377_ / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + d.f_20378_, z + hw);
    }

    public AABB m_6921_() {
        return m_20191_();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public Vec3 m_20299_(float partialTick) {
        double px = f_19854_ + (x - f_19854_) * partialTick;
        double py = f_19855_ + (y - f_19855_) * partialTick + m_20192_();
        double pz = f_19856_ + (z - f_19856_) * partialTick;
        return new Vec3(px, py, pz);
    }

    public Vec3 m_20154_() {
        return directionFromRotation(xRot, yRot);
    }

    public Vec3 m_20252_(float partialTick) {
        float pitch = f_19860_ + (xRot - f_19860_) * partialTick;
        float yaw = f_19859_ + (yRot - f_19859_) * partialTick;
        return directionFromRotation(pitch, yaw);
    }

    private static Vec3 directionFromRotation(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new Vec3(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
    }

    public Direction m_6350_() {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        switch (quarter) {
            case 0:
                return Direction.SOUTH;
            case 1:
                return Direction.WEST;
            case 2:
                return Direction.NORTH;
            default:
                return Direction.EAST;
        }
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    private double distanceToSqr(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Walks the look ray in 0.05 steps and stops at the first block that is not air, so hitFluids
     * is ignored and every block counts as a full cube. The game clips against block shapes and
     * hits fluids only when hitFluids is true.
     */
    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = m_20299_(partialTick);
        Vec3 dir = m_20252_(partialTick);
        Vec3 to = from.m_82549_(dir.m_82490_(distance));
        if (level != null) {
            double step = 0.05;
            for (double t = 0; t <= distance; t += step) {
                Vec3 p = from.m_82549_(dir.m_82490_(t));
                BlockPos bp = new BlockPos((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_));
                if (!level.m_8055_(bp).m_60795_()) {
                    return new BlockHitResult(p, faceEntered(p, bp), bp, false);
                }
            }
        }
        return BlockHitResult.miss(to, Direction.UP, new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
    }

    private static Direction faceEntered(Vec3 p, BlockPos bp) {
        double fx = p.f_82479_ - bp.m_123341_();
        double fy = p.f_82480_ - bp.m_123342_();
        double fz = p.f_82481_ - bp.m_123343_();
        double[] d = {fx, 1 - fx, fy, 1 - fy, fz, 1 - fz};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < d.length; i++) {
            if (d[i] < d[best]) {
                best = i;
            }
        }
        return faces[best];
    }

    // ---- ticking and movement ----

    public void m_8119_() {
        // Tick here only records the last position and rotation and advances the counters; the
        // game's tick also runs base ticking such as fire, water and portal handling.
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    /**
     * Only the block just under the new position is checked, and only when the motion is level or
     * downward: the entity snaps onto that block's top. There is no wall or ceiling collision,
     * unlike the game's move, which collides on every axis.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        double nx = x + motion.f_82479_;
        double ny = y + motion.f_82480_;
        double nz = z + motion.f_82481_;
        boolean landed = false;
        if (!f_19794_ && level != null && motion.f_82480_ <= 0) {
            BlockPos below = new BlockPos((int) Math.floor(nx), (int) Math.floor(ny - 1.0E-4), (int) Math.floor(nz));
            if (!level.m_8055_(below).m_60795_()) {
                ny = below.m_123342_() + 1.0;
                landed = true;
            }
        }
        m_6034_(nx, ny, nz);
        this.onGround = landed;
        if (landed) {
            if (f_19789_ > 0) {
                f_19789_ = 0;
            }
            this.deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        } else if (motion.f_82480_ < 0) {
            f_19789_ -= (float) motion.f_82480_;
        }
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20069_() {
        return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /**
     * This stub also switches the pose to crouching or standing and refreshes the dimensions. In
     * the game, setShiftKeyDown only sets the shared flag, and the pose changes elsewhere.
     */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
        this.pose = down ? Pose.CROUCHING : Pose.STANDING;
        m_6210_();
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6128_() {
        return false;
    }

    public boolean m_142391_() {
        return true;
    }

    // ---- damage, interaction ----

    public boolean m_6673_(DamageSource source) {
        // The source is ignored here. In the game, a removed entity is always invulnerable, and
        // sources that bypass invulnerability or come from a creative player get through.
        return invulnerable;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return false;
        }
        this.f_19864_ = true;
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ---- riding ----

    public boolean m_7998_(Entity target, boolean force) {
        // The force argument is ignored, and nothing checks whether the vehicle can take this
        // passenger. In the game, an unforced mount also needs canRide and the vehicle's
        // canAddPassenger.
        if (target == this || target == vehicle
                || MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, target, true))) {
            return false;
        }
        if (vehicle != null) {
            m_8127_();
        }
        this.vehicle = target;
        target.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    /** How high above the vehicle's feet its passengers ride. */
    public double m_6048_() {
        return m_20206_() * 0.75;
    }

    /** The game's ride tick, after the vehicle's own: each passenger ticks, then the vehicle places it on itself. */
    public void tickPassengers() {
        for (Entity p : new ArrayList<>(passengers)) {
            p.m_8119_();
            if (p.vehicle == this) {
                p.m_6034_(x, y + m_6048_() + (p instanceof Player ? -0.35 : 0.0), z); // a player sits 0.35 lower
                p.tickPassengers();
            }
        }
    }

    private void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) {
            p.m_8127_();
        }
    }

    // ---- removal ----

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        ejectPassengers();
        m_8127_();
        if (reason.m_146965_()) {
            invalidateCaps();
        }
        if (!removedFromWorldCalled) {
            removedFromWorldCalled = true;
            onRemovedFromWorld();
        }
    }


    public void onRemovedFromWorld() {
    }

    // ---- save and load ----

    public CompoundTag m_20240_(CompoundTag tag) {
        // Saves Pos and Motion as compounds keyed X, Y, Z, the rotations as separate YRot and XRot
        // floats, CustomName as plain text and Tags as a compound keyed by index. The game writes
        // Pos, Motion and Rotation as lists, CustomName as JSON and Tags as a list of strings, so
        // the two layouts don't match.
        CompoundTag pos = new CompoundTag();
        pos.m_128347_("X", x);
        pos.m_128347_("Y", y);
        pos.m_128347_("Z", z);
        tag.m_128365_("Pos", pos);
        CompoundTag motion = new CompoundTag();
        motion.m_128347_("X", deltaMovement.f_82479_);
        motion.m_128347_("Y", deltaMovement.f_82480_);
        motion.m_128347_("Z", deltaMovement.f_82481_);
        tag.m_128365_("Motion", motion);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invisible", invisible);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        if (!tags.isEmpty()) {
            CompoundTag tagList = new CompoundTag();
            int i = 0;
            for (String t : tags) {
                tagList.m_128359_(Integer.toString(i++), t);
            }
            tag.m_128365_("Tags", tagList);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        CompoundTag caps = serializeCaps();
        if (caps != null) {
            tag.m_128365_("ForgeCaps", caps);
        }
        m_7380_(tag);
        return tag;
    }

    /**
     * Reads only the layout that save writes here, not the game's list layout for Pos, Motion,
     * Rotation and Tags.
     */
    public void m_20258_(CompoundTag tag) {
        CompoundTag pos = tag.m_128469_("Pos");
        m_6034_(pos.m_128459_("X"), pos.m_128459_("Y"), pos.m_128459_("Z"));
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        CompoundTag motion = tag.m_128469_("Motion");
        this.deltaMovement = new Vec3(motion.m_128459_("X"), motion.m_128459_("Y"), motion.m_128459_("Z"));
        this.yRot = tag.m_128457_("YRot");
        this.xRot = tag.m_128457_("XRot");
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        this.noGravity = tag.m_128471_("NoGravity");
        this.invisible = tag.m_128471_("Invisible");
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("CustomName")) {
            this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        tags.clear();
        if (tag.m_128441_("Tags")) {
            CompoundTag tagList = tag.m_128469_("Tags");
            for (String k : tagList.m_128431_()) {
                tags.add(tagList.m_128461_(k));
            }
        }
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }
}
