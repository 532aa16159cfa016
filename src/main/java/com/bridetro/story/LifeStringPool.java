/*
 * Runs the server side of a charged skill item: it picks a cast mode from the items the player
 * holds, records charge start and end in the player's persistent data, and launches sword
 * projectiles and long-running ultimates. Each ultimate keeps per-player state in a static map
 * keyed by player UUID. onPlayerTick advances that state once per server tick and removes it when
 * the skill ends; cleanupOnDeath and cleanupOnLogout remove it early. Every sword is an
 * ImperialSwordEntity, which either flies under its own velocity, carries a rider, or follows
 * positions that these tick methods write each tick. A per-player arsenal in persistent data
 * stores, for each item id, the model rotation and offset used when that item is shown as a sword.
 */
package com.bridetro.story;

import com.bridetro.client.renderer.GiantPostSpinRenderer;
import com.bridetro.entity.CrowCageEntity;
import com.bridetro.init.ModEntityTypes;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ProjConfigSyncReplyPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 生命牵丝：蓄力技能、飞剑投射物与兵器录（arsenal）逻辑。
 */
public class LifeStringPool {

    // ---- 模式常量 ----
    public static final String MODE_FLOWER_LEAF = "flower_leaf";

    // ---- 蓄力需求常量 ----
    private static final int FLOWER_LEAF_TICKS = 40;
    /**
     * Base launch speed in blocks per tick for executeFlowerLeaf and executeDaggerArt. Both scale
     * it by (0.5 + 0.5 × chargeRatio), the draw_speed attribute value and the gear's spdMult. For
     * example, a full charge with draw_speed 1 on DAGGER gives 4 × 1 × 1 × 1.5 = 6 blocks per
     * tick.
     */
    private static final float FLOWER_LEAF_SPEED = 4.0f;
    private static final float FLYING_SWORD_SPEED = 2.0f;
    private static final float THOUSAND_BLADE_BASE = 0.75f;

    // ---- 技能状态 ----
    private static final Map<UUID, List<ImperialSwordEntity>> THOUSAND_BLADE_PHANTOMS = new HashMap<>();
    /**
     * Values are SpringState objects stored as Object, so readers cast them or check with
     * instanceof. Entries are paired with THOUSAND_BLADE_PHANTOMS under the same UUID. If the
     * phantom list exists but this entry is gone, tickSpringCoil treats the skill as over and
     * discards the swords.
     */
    private static final Map<UUID, Object> THOUSAND_BLADES_STATE = new HashMap<>();
    /**
     * At most one tracked cage per player. executeCrowCage refuses to fire while an entry exists.
     * unlockCage, removeCageFromTracking and the death and logout cleanups delete the entry.
     */
    private static final Map<UUID, CrowCageEntity> LOCKED_CAGES = new HashMap<>();
    /**
     * The most recent flower-leaf projectile or damage giant per player; a new one replaces the
     * old one. onPlayerTick prunes entries whose entity has been removed.
     */
    private static final Map<UUID, ImperialSwordEntity> ACTIVE_TOOL_PROJECTILES = new HashMap<>();
    /**
     * Dagger-art state per player. The map is concurrent and public, unlike the plain HashMaps
     * above that only this class touches.
     */
    public static final Map<UUID, DaggerArtState> DAGGER_ART_STATE = new ConcurrentHashMap<>();
    public static final Map<UUID, ColossusRainState> COLOSSUS_RAIN_STATE = new ConcurrentHashMap<>();

    // ---- 兵器录 NBT 键 ----
    public static final String ARSENAL_KEY = "bridetro.arsenal";
    /**
     * The arsenal helpers below write and read the literal keys "rotX", "offLR", "hidden",
     * "lastUsed" and so on rather than these constants. Any rename here must be matched there, or
     * other code using the constants will read different keys.
     */
    public static final String ARSENAL_ROTX = "rotX";
    public static final String ARSENAL_ROTY = "rotY";
    public static final String ARSENAL_ROTZ = "rotZ";
    public static final String ARSENAL_OFFLR = "offLR";
    public static final String ARSENAL_OFFFB = "offFB";
    public static final String ARSENAL_OFFUD = "offUD";
    public static final String ARSENAL_HIDDEN = "hidden";
    public static final String ARSENAL_LASTUSED = "lastUsed";
    public static final String ARSENAL_NAME = "name";

    /**
     * 档位：尺寸、伤害、速度倍率，经验消耗与同一目标的受击冷却。
     */
    public enum ProjectileGear {
        /**
         * Columns in order: id, display name, size multiplier, damage multiplier, speed
         * multiplier, experience cost, and per-target hit cooldown in ticks. Larger gears trade
         * speed for size and damage. COLOSSUS is 25× size, 5× damage and 0.5× speed; MOTH is 1×
         * size, 0.25× damage and 2× speed, and can hit the same target again after only 1 tick.
         */
        COLOSSUS (0, "巨像", 25.0f, 5.0f, 0.5f, 25.0f, 20),
        MOUNTAIN (1, "山岳", 10.0f, 2.5f, 0.75f, 10.0f, 15),
        STANDARD (2, "磐石", 5.0f,  1.0f, 1.0f,  5.0f,  10),
        DAGGER   (3, "碎岩", 2.5f, 0.5f, 1.5f,  2.5f,  5),
        MOTH     (4, "沙砾", 1.0f, 0.25f, 2.0f,  1.0f,  1);

        public final int id;
        public final String displayName;
        public final float sizeMult;
        public final float dmgMult;
        public final float spdMult;
        public final float xpCost;
        public final int damageCooldown;
        ProjectileGear(int id, String name, float size, float dmg, float spd, float xp, int cd) {
            this.id = id; this.displayName = name; this.sizeMult = size;
            this.dmgMult = dmg; this.spdMult = spd; this.xpCost = xp; this.damageCooldown = cd;
        }
        /**
         * Linear scan over the five constants; any unknown id falls back to STANDARD. The stack
         * reader passes 0 as its default, so a stack with no gear tag resolves to COLOSSUS, not
         * STANDARD.
         */
        public static ProjectileGear byId(int id) {
            for (ProjectileGear g : values()) if (g.id == id) return g;
            return STANDARD;
        }
    }

    /**
     * 碎岩档技能状态。
     */
    public static class DaggerArtState {
        /**
         * World time at cast. tickDaggerArt compares it with the current time to end the skill
         * after 1200 ticks.
         */
        public long startTime;
        /**
         * Fire target. When the player has no cage, tickDaggerArt moves it every tick to 30 blocks
         * along the player's look, so it only starts at the 5-block point set on cast.
         */
        public Vec3 center;              // 飞剑射向的目标点
        public float baseDamage;
        public float fireSpeed;
        public ProjectileGear gear;
        public ItemStack mainhandItem = ItemStack.f_41583_;
        public int lastMarkTick = -99;
        /**
         * Incremented once per sword launched. It is only reported in the chat summary when the
         * skill ends.
         */
        public int swordsFired;          // 统计：共射出多少把飞剑
        /**
         * Outside Tingtian mode, spawning stops at 500. detectMode sets this to Integer.MAX_VALUE
         * to stop spawning while already-spawned swords play out.
         */
        public int spawnedCount;         // 累计生成的飞剑数
        /**
         * Every hover sword spawned by this cast, removed ones included. The list is only cleared
         * when the skill ends, so loops over it skip swords that are no longer alive.
         */
        public final List<ImperialSwordEntity> phantoms = new ArrayList<>();
        public DaggerArtState(long t, Vec3 c, float d, float fs, ProjectileGear g) {
            startTime = t; center = c; baseDamage = d; fireSpeed = fs; gear = g;
        }
    }

    // ---- 螺旋飞剑常量 ----
    private static final int CROW_CAGE_MAX_TICKS = 40;
    /**
     * Distance from the center to where each spiral sword first appears. tickSpringCoil takes its
     * Bezier start radius of 5 from this value.
     */
    private static final double SPRING_RADIUS = 5.0;
    /**
     * How high spiral swords climb above the center, and the height of the spiral damage box.
     * spawnSpringSword also aims each new sword's pitch at this point above the center.
     */
    private static final double SPRING_HEIGHT = 10.0;
    private static final int SPRING_TOTAL = 100;
    private static final double SPRING_CONTRACT = 2.0;
    private static final int SPRING_TICKS = 40;

    // ---- 封锁牵丝常量 ----
    public static final String MODE_CROW_CAGE = "crow_cage";
    public static final String MODE_GIANT_WEAPON = "giant_weapon";

    /**
     * Charge ticks for a full charge of the giant-weapon mode. The dagger, thousand-blade and
     * giant-weapon casts all divide usedTicks by this value to get chargeRatio.
     */
    private static final int GIANT_WEAPON_TICKS = 40;
    /**
     * The comparator treats all positions as equal. executeGiantWeapon adds a ticket of this type,
     * and cleanupGiantConstruct and cleanupOnLogout remove it with the same position and level 8;
     * a mismatch in either argument would leave the ticket in place.
     */
    private static final TicketType<ChunkPos> GIANT_CHUNK_TICKET =
            TicketType.m_9462_("giant_construct", (a, b) -> 0);

    // ---- 跳跃飞剑状态 ----
    private static final Map<UUID, Integer> PLAYER_FLYING_SWORD = new HashMap<>();
    private static final Map<UUID, GiantConstructState> GIANT_CONSTRUCT_STATE = new HashMap<>();
    /**
     * Last on-ground flag per player. onPlayerTick uses it to spot the tick the player leaves the
     * ground; LAST_JUMP_START holds the world time of the previous such takeoff.
     */
    private static final Map<UUID, Boolean> PREV_ON_GROUND = new HashMap<>();
    private static final Map<UUID, Long> LAST_JUMP_START = new HashMap<>();

    /**
     * True only while a giant construct or a colossus rain is active. Dagger art and thousand
     * blades do not count here, although isAnySkillActive covers all four.
     */
    public static boolean isGiantConstructing(Player player) {
        return GIANT_CONSTRUCT_STATE.containsKey(player.m_20148_())
                || COLOSSUS_RAIN_STATE.containsKey(player.m_20148_());
    }

    // ---- 物品 NBT 读写 ----
    private static int getInt(ItemStack s, String k, int d) {
        // An empty stack, a stack without a tag, or a missing key all yield the default d. Reads
        // never create a tag.
        if (s.m_41619_()) return d;
        CompoundTag t = s.m_41783_();
        return t != null && t.m_128441_(k) ? t.m_128451_(k) : d;
    }

    private static boolean getBool(ItemStack s, String k, boolean d) {
        if (s.m_41619_()) return d;
        CompoundTag t = s.m_41783_();
        return t != null && t.m_128441_(k) ? t.m_128471_(k) : d;
    }

    /**
     * Writes go to the stack's own tag, so the value persists on the exact stack passed in.
     * Passing a copy would lose the write.
     */
    private static void putInt(ItemStack s, String k, int v) {
        s.m_41784_().m_128405_(k, v);
    }

    private static void putBool(ItemStack s, String k, boolean v) {
        s.m_41784_().m_128379_(k, v);
    }

    /**
     * With no stored gear the id falls to 0, which byId maps to COLOSSUS.
     */
    public static ProjectileGear getGearFromStack(ItemStack s) {
        return ProjectileGear.byId(getInt(s, "LifeString_Gear", 0));
    }

    public static void setGearOnStack(ItemStack s, int id) {
        putInt(s, "LifeString_Gear", id);
    }

    /**
     * Mode 1 selects the arsenal path: flower leaf without sneaking, a Tingtian toggle with
     * sneaking, and random arsenal weapons. Any other value, including the missing default 0, uses
     * the main-hand weapon paths.
     */
    public static int getModeFromStack(ItemStack s) {
        return getInt(s, "LifeString_Mode", 0);
    }

    public static void setModeOnStack(ItemStack s, int m) {
        putInt(s, "LifeString_Mode", m);
    }

    /** 按运动方向设置实体朝向 */
    private static void faceMovement(Entity e, Vec3 motion) {
        double d0 = motion.m_165924_();
        if (d0 > 0.001) {
            e.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0 / Math.PI)));
            e.m_146926_((float) (Mth.m_14136_(motion.f_82480_, d0) * (180.0 / Math.PI)));
            e.f_19859_ = e.m_146908_();
            e.f_19860_ = e.m_146909_();
        }
    }

    /**
     * One entity type serves every sword: ridden swords, purely visual swords that orbit, park or
     * pin their height, and ballistic swords that move by velocity and hit what they sweep. Synced
     * data fields carry what the client renderer needs. Plain public fields such as
     * baseDamageValue, damageCooldown and trackBounds stay on the side that set them.
     */
    public static class ImperialSwordEntity extends Display.ItemDisplay {
        private static final int MAX_LIFETIME = 200;
        /**
         * Set only on a ridden sword. A non-empty value switches the tick into rider mode before
         * all other modes.
         */
        private static final EntityDataAccessor<Optional<UUID>> RIDER_UUID =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135041_);
        private static final EntityDataAccessor<Boolean> VISUAL_ONLY =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135035_);

        // === 轨道运动同步数据 ===
        private static final EntityDataAccessor<Float> ORBITAL_CX =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        /**
         * Together with the X and Z fields this is read back as a Vec3. Rain swords use it as
         * their fall target and construct swords as their homing target, besides its use as an
         * orbit center.
         */
        private static final EntityDataAccessor<Float> ORBITAL_CY =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> ORBITAL_CZ =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Boolean> IS_SPINNING =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135035_);
        // 生成时轨道半径，0 = 非轨道弹
        private static final EntityDataAccessor<Float> SPAWN_ORBITAL_RADIUS =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // 初始角偏移
        private static final EntityDataAccessor<Float> START_ANGLE =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // 每 tick 旋转角度（弧度）
        private static final EntityDataAccessor<Float> ORBITAL_ANGLE_SPEED =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // 每 tick 半径乘数（小于 1 时收缩）
        private static final EntityDataAccessor<Float> SHRINK_RATE =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // Y 轴浮动振幅 (相对于 radius 的比例)
        private static final EntityDataAccessor<Float> Y_OSC_AMPLITUDE =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // 渲染透明度
        private static final EntityDataAccessor<Float> RENDER_ALPHA =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // 粒子尺寸
        private static final EntityDataAccessor<Float> PARTICLE_SIZE =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);

        // === 投射物通用数据 ===
        private static final EntityDataAccessor<ItemStack> TOOL_ITEM =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135033_);
        /**
         * Drives the entity's dimensions through the size override below. Callers refresh
         * dimensions after changing it.
         */
        private static final EntityDataAccessor<Float> TOOL_SIZE =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // === 发射朝向（同步给客户端）===
        private static final EntityDataAccessor<Float> LAUNCH_YAW =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> LAUNCH_PITCH =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // === 枪尖基准 Y ===
        private static final EntityDataAccessor<Float> TIP_BASE =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // === 档位速度倍率 ===
        private static final EntityDataAccessor<Float> GEAR_MULT =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        // === 存活周期 ===
        private static final EntityDataAccessor<Integer> MAX_LIFETIME_ACC =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135028_);

        // === 兵器录：模型旋转与偏移 ===
        private static final EntityDataAccessor<Float> ARSENAL_ROTX =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> ARSENAL_ROTY =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> ARSENAL_ROTZ =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> ARSENAL_OFFLR =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> ARSENAL_OFFFB =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> ARSENAL_OFFUD =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135029_);

        /** 抑制粒子发射 */
        private static final EntityDataAccessor<Boolean> SUPPRESS_PARTICLES =
                SynchedEntityData.m_135353_(ImperialSwordEntity.class, EntityDataSerializers.f_135035_);

        // 投射物主人（不持久化）
        private Entity ownerEntity;

        public void setOwner(Entity owner) {
            this.ownerEntity = owner;
        }

        public Entity getOwner() {
            return ownerEntity;
        }

        // 投射物通用字段
        public float baseDamageValue = 0.0f;
        public float chargeRatio = 0.0f;
        public boolean rideable = false;
        /**
         * Minimum ticks between two hits on the same target, counted on this entity's own tick
         * counter. Skills copy the gear's damageCooldown into it.
         */
        public int damageCooldown = 20;  // 同一目标的受击冷却（服务端专用）
        public double orbitalRadius = 0.0;

        // === 服务端字段 ===
        public boolean suppressParticles = false;
        public boolean passThroughTarget = false;
        public double orbitY = 0;

        /** 碰撞边界 [minX, minY, minZ, maxX, maxY, maxZ] */
        public float[] trackBounds = new float[6];
        public boolean boundsFixed = false;

        /** 轨迹显示时长（tick），默认 10 */
        public int trailLifetime = 10;
        public boolean trailEnabled = true;

        /** 客户端轨迹点 */
        public static class TrailQuad {
            public final Vec3 pos;
            public int age = 0;
            public TrailQuad(Vec3 pos) { this.pos = pos; }
        }
        /**
         * Filled and aged only on the client side of the tick; the server never adds to it.
         */
        public final List<TrailQuad> trailQuads = new ArrayList<>();

        /**
         * Entity network id → this sword's tick count at its last hit on that target. Entries are
         * never removed while the sword lives.
         */
        private final HashMap<Integer, Integer> hitTargets = new HashMap<>();

        public ImperialSwordEntity(EntityType<?> type, Level level) {
            super(type, level);
        }

        // 投射物构造（从玩家发射）
        public ImperialSwordEntity(Level level, Player shooter) {
            // Starts 0.1 below the shooter's eye height and copies the shooter's yaw and pitch
            // into the synced launch angles. createImperialSword later moves it to the position
            // its caller asked for.
            super(ModEntityTypes.IMPERIAL_SWORD.get(), level);
            this.m_6034_(shooter.m_20185_(),
                         shooter.m_20186_() + shooter.m_20192_() - 0.1,
                         shooter.m_20189_());
            this.setOwner(shooter);
            this.f_19804_.m_135381_(LAUNCH_YAW, shooter.m_146908_());
            this.f_19804_.m_135381_(LAUNCH_PITCH, shooter.m_146909_());
        }

        // === 发射朝向 ===
        public float getLaunchYaw() { return this.f_19804_.m_135370_(LAUNCH_YAW); }
        public float getLaunchPitch() { return this.f_19804_.m_135370_(LAUNCH_PITCH); }
        public void setLaunchYaw(float v) { this.f_19804_.m_135381_(LAUNCH_YAW, v); }
        public void setLaunchPitch(float v) { this.f_19804_.m_135381_(LAUNCH_PITCH, v); }

        // === 枪尖基准 Y ===
        public float getTipBase() { return this.f_19804_.m_135370_(TIP_BASE); }
        public void setTipBase(float v) { this.f_19804_.m_135381_(TIP_BASE, v); }

        // === 档位速度倍率 ===
        public float getGearMult() { return this.f_19804_.m_135370_(GEAR_MULT); }
        public void setGearMult(float v) { this.f_19804_.m_135381_(GEAR_MULT, v); }

        // === 存活周期 ===
        public int getMaxLifetime() { return this.f_19804_.m_135370_(MAX_LIFETIME_ACC); }
        public void setMaxLifetime(int v) { this.f_19804_.m_135381_(MAX_LIFETIME_ACC, v); }

        // === 工具物品与大小 ===
        public ItemStack getToolItem() { return this.f_19804_.m_135370_(TOOL_ITEM); }
        /**
         * Stores a copy, so later changes to the caller's stack do not reach the synced value.
         */
        public void setToolItem(ItemStack stack) { this.f_19804_.m_135381_(TOOL_ITEM, stack.m_41777_()); }

        public float getToolSize() { return this.f_19804_.m_135370_(TOOL_SIZE); }
        public void setToolSize(float size) { this.f_19804_.m_135381_(TOOL_SIZE, size); }

        public UUID getRiderUuid() { return this.f_19804_.m_135370_(RIDER_UUID).orElse(null); }
        /**
         * Null is stored as an empty Optional, which getRiderUuid turns back into null and which
         * leaves rider mode.
         */
        public void setRiderUuid(UUID uuid) { this.f_19804_.m_135381_(RIDER_UUID, Optional.ofNullable(uuid)); }

        public boolean isVisualOnly() { return this.f_19804_.m_135370_(VISUAL_ONLY); }
        public void setVisualOnly(boolean v) { this.f_19804_.m_135381_(VISUAL_ONLY, v); }

        // === 轨道 Getter/Setter ===
        /** 中心为 (0,0,0) 时视为未设置，返回 null */
        public Vec3 getOrbitalCenter() {
            float cx = this.f_19804_.m_135370_(ORBITAL_CX);
            float cy = this.f_19804_.m_135370_(ORBITAL_CY);
            float cz = this.f_19804_.m_135370_(ORBITAL_CZ);
            if (cx == 0 && cy == 0 && cz == 0) return null;
            return new Vec3(cx, cy, cz);
        }
        /**
         * Coordinates are narrowed to float for syncing, so far from the origin the stored center
         * loses fractional precision.
         */
        public void setOrbitalCenter(Vec3 center) {
            this.f_19804_.m_135381_(ORBITAL_CX, (float) center.f_82479_);
            this.f_19804_.m_135381_(ORBITAL_CY, (float) center.f_82480_);
            this.f_19804_.m_135381_(ORBITAL_CZ, (float) center.f_82481_);
        }

        public boolean isSpinning() { return this.f_19804_.m_135370_(IS_SPINNING); }
        public void setSpinning(boolean v) { this.f_19804_.m_135381_(IS_SPINNING, v); }

        public float getSpawnOrbitalRadius() { return this.f_19804_.m_135370_(SPAWN_ORBITAL_RADIUS); }
        public void setSpawnOrbitalRadius(float v) { this.f_19804_.m_135381_(SPAWN_ORBITAL_RADIUS, v); }

        public float getStartAngle() { return this.f_19804_.m_135370_(START_ANGLE); }
        public void setStartAngle(float v) { this.f_19804_.m_135381_(START_ANGLE, v); }

        public float getOrbitalAngleSpeed() { return this.f_19804_.m_135370_(ORBITAL_ANGLE_SPEED); }
        public void setOrbitalAngleSpeed(float v) { this.f_19804_.m_135381_(ORBITAL_ANGLE_SPEED, v); }

        public float getShrinkRate() { return this.f_19804_.m_135370_(SHRINK_RATE); }
        public void setShrinkRate(float v) { this.f_19804_.m_135381_(SHRINK_RATE, v); }

        public float getYoscAmplitude() { return this.f_19804_.m_135370_(Y_OSC_AMPLITUDE); }
        public void setYoscAmplitude(float v) { this.f_19804_.m_135381_(Y_OSC_AMPLITUDE, v); }

        public float getRenderAlpha() { return this.f_19804_.m_135370_(RENDER_ALPHA); }
        public void setRenderAlpha(float v) { this.f_19804_.m_135381_(RENDER_ALPHA, v); }

        public float getParticleSize() { return this.f_19804_.m_135370_(PARTICLE_SIZE); }
        public void setParticleSize(float v) { this.f_19804_.m_135381_(PARTICLE_SIZE, v); }

        // === 兵器录 ===
        public float getArsenalRotX() { return this.f_19804_.m_135370_(ARSENAL_ROTX); }
        public float getArsenalRotY() { return this.f_19804_.m_135370_(ARSENAL_ROTY); }
        public float getArsenalRotZ() { return this.f_19804_.m_135370_(ARSENAL_ROTZ); }
        public float getArsenalOffLR() { return this.f_19804_.m_135370_(ARSENAL_OFFLR); }
        public float getArsenalOffFB() { return this.f_19804_.m_135370_(ARSENAL_OFFFB); }
        public float getArsenalOffUD() { return this.f_19804_.m_135370_(ARSENAL_OFFUD); }
        public void setArsenalRotX(float v) { this.f_19804_.m_135381_(ARSENAL_ROTX, v); }
        public void setArsenalRotY(float v) { this.f_19804_.m_135381_(ARSENAL_ROTY, v); }
        public void setArsenalRotZ(float v) { this.f_19804_.m_135381_(ARSENAL_ROTZ, v); }
        public void setArsenalOffLR(float v) { this.f_19804_.m_135381_(ARSENAL_OFFLR, v); }
        public void setArsenalOffFB(float v) { this.f_19804_.m_135381_(ARSENAL_OFFFB, v); }
        public void setArsenalOffUD(float v) { this.f_19804_.m_135381_(ARSENAL_OFFUD, v); }

        public boolean isSuppressParticles() { return this.f_19804_.m_135370_(SUPPRESS_PARTICLES); }
        public void setSuppressParticles(boolean v) { this.f_19804_.m_135381_(SUPPRESS_PARTICLES, v); }

        /** 获取碰撞边界 [minX, minY, minZ, maxX, maxY, maxZ] */
        public float[] getModelBounds() {
            return trackBounds;
        }

        /** 设置碰撞边界，须为 6 个值 */
        public void setModelBounds(float[] data) {
            // A null array or one of the wrong length is ignored without error. A valid array is
            // kept by reference, not copied.
            if (data != null && data.length == 6) {
                trackBounds = data;
            }
        }

        // === 服务端每 tick 碰撞检测 ===
        public void tickProjectileTrack() {
            // Damage is dealt on the server only; the client sees the result through normal entity
            // updates.
            if (m_9236_().f_46443_) return;

            float[] d = trackBounds;
            // An X width under 0.001 is taken as "no bounds set", and no collision happens at all.
            if (Math.abs(d[3] - d[0]) < 0.001f) return; // 边界未设置，跳过

            Vec3 moving = this.m_20184_();
            Vec3 curPos = this.m_20182_();

            // Half extents of the collision box. The ±0.3 bounds used for hover swords give hx =
            // hy = hz = 0.3, so the box is 0.6 wide at each end of the path.
            float hx = (d[3] - d[0]) / 2f;
            float hy = (d[4] - d[1]) / 2f;
            float hz = (d[5] - d[2]) / 2f;

            // 覆盖本 tick 移动路径的扫掠 AABB
            AABB aabb = new AABB(
                    Math.min(curPos.f_82479_ - hx, curPos.f_82479_ - moving.f_82479_ - hx),
                    Math.min(curPos.f_82480_ - hy, curPos.f_82480_ - moving.f_82480_ - hy),
                    Math.min(curPos.f_82481_ - hz, curPos.f_82481_ - moving.f_82481_ - hz),
                    Math.max(curPos.f_82479_ + hx, curPos.f_82479_ - moving.f_82479_ + hx),
                    Math.max(curPos.f_82480_ + hy, curPos.f_82480_ - moving.f_82480_ + hy),
                    Math.max(curPos.f_82481_ + hz, curPos.f_82481_ - moving.f_82481_ + hz)
            );

            // If the owner is not a player, owner stays null: the filter then excludes nothing but
            // dead entities, and the damage source has no player attacker.
            Entity rawOwner = getOwner();
            Player owner = (rawOwner instanceof Player) ? (Player) rawOwner : null;

            List<LivingEntity> ents = m_9236_().m_6443_(LivingEntity.class, aabb,
                    e -> e != owner && e.m_6084_());

            for (LivingEntity t : ents) {
                // 每个目标的受击冷却
                int lastHit = hitTargets.getOrDefault(t.m_19879_(), -999);
                // Unseen targets default to -999, so the first contact always hits. With
                // damageCooldown 5 and a hit at tick 30, ticks 31 to 34 are skipped and tick 35
                // can hit again.
                if ((this.f_19797_ - lastHit) < damageCooldown) {
                    continue;
                }

                // The source names this sword and its owner. The damage amount is the flat
                // baseDamageValue, with no falloff.
                t.m_6469_(m_269291_().m_269104_(this, owner), baseDamageValue);
                hitTargets.put(t.m_19879_(), this.f_19797_);
            }
        }

        /**
         * Registers the default for every synced field; a field read or written without a default
         * here fails at runtime. MAX_LIFETIME_ACC starts at 200 and GEAR_MULT at 0 until a creator
         * sets it; the orbit defaults give 0.08 rad per tick and a 0.98 radius factor per step.
         */
        @Override
        protected void m_8097_() {
            super.m_8097_();
            this.f_19804_.m_135372_(TOOL_ITEM, ItemStack.f_41583_);
            this.f_19804_.m_135372_(TOOL_SIZE, 1.0f);
            this.f_19804_.m_135372_(LAUNCH_YAW, 0.0f);
            this.f_19804_.m_135372_(LAUNCH_PITCH, 0.0f);
            this.f_19804_.m_135372_(TIP_BASE, 0.0f);
            this.f_19804_.m_135372_(GEAR_MULT, 0.0f);
            this.f_19804_.m_135372_(MAX_LIFETIME_ACC, MAX_LIFETIME);
            this.f_19804_.m_135372_(RIDER_UUID, Optional.empty());
            this.f_19804_.m_135372_(VISUAL_ONLY, false);
            // 轨道
            this.f_19804_.m_135372_(ORBITAL_CX, 0.0f);
            this.f_19804_.m_135372_(ORBITAL_CY, 0.0f);
            this.f_19804_.m_135372_(ORBITAL_CZ, 0.0f);
            this.f_19804_.m_135372_(IS_SPINNING, false);
            this.f_19804_.m_135372_(SPAWN_ORBITAL_RADIUS, 0.0f);
            this.f_19804_.m_135372_(START_ANGLE, 0f);
            this.f_19804_.m_135372_(ORBITAL_ANGLE_SPEED, 0.08f);
            this.f_19804_.m_135372_(SHRINK_RATE, 0.98f);
            this.f_19804_.m_135372_(Y_OSC_AMPLITUDE, 0.4f);
            this.f_19804_.m_135372_(RENDER_ALPHA, 1.0f);
            this.f_19804_.m_135372_(PARTICLE_SIZE, 0.5f);
            // 兵器录
            this.f_19804_.m_135372_(ARSENAL_ROTX, 0f);
            this.f_19804_.m_135372_(ARSENAL_ROTY, 0f);
            this.f_19804_.m_135372_(ARSENAL_ROTZ, 0f);
            this.f_19804_.m_135372_(ARSENAL_OFFLR, 0f);
            this.f_19804_.m_135372_(ARSENAL_OFFFB, 0f);
            this.f_19804_.m_135372_(ARSENAL_OFFUD, 0f);
            this.f_19804_.m_135372_(SUPPRESS_PARTICLES, false);
        }

        /**
         * Order in one tick: advance the counter, record to the arsenal on server tick 1, age and
         * sample the client trail, then run exactly one of rider mode, visual-only mode or
         * ballistic mode. Each mode returns from the method itself.
         */
        @Override
        public void m_8119_() {
            // The counter is advanced here by this class; lifetime checks, the first-tick record
            // and the hit cooldowns below all read it.
            this.f_19797_++;

            // 第一 tick 写入兵器录
            if (!m_9236_().f_46443_ && this.f_19797_ == 1) {
                // Runs once per sword, at server tick 1. By then the owner and tool set at
                // creation are in place.
                tickArsenalRecord(this);
            }

            // 客户端：轨迹点老化与采样
            if (m_9236_().f_46443_) {
                // Points age by one per tick and are dropped once older than trailLifetime; a new
                // point is then added at the current position. With trailLifetime 10 about eleven
                // points exist at a time.
                for (TrailQuad q : trailQuads) q.age++;
                trailQuads.removeIf(trail -> trail.age > trailLifetime);
                if (trailEnabled) trailQuads.add(new TrailQuad(this.m_20182_()));
            }

            // ========== 乘骑模式 ==========
            UUID riderId = getRiderUuid();
            if (riderId != null) {
                // 客户端：按骑手视线方向移动
                if (m_9236_().f_46443_) {
                    // On the client the sword follows the rider's current look at 2 blocks per
                    // tick, so riding looks smooth before server updates arrive. It then moves
                    // itself and returns.
                    Player riderOnClient = m_9236_().m_46003_(riderId);
                    if (riderOnClient != null) {
                        Vec3 look = Vec3.m_82498_(riderOnClient.m_146909_(), riderOnClient.m_146908_());
                        this.m_20256_(look.m_82490_(2.0));
                    }
                    super.m_8119_();
                    this.m_6478_(MoverType.SELF, this.m_20184_());
                    return;
                }

                // 服务端
                if (!rideable) { this.setRiderUuid(null); return; }

                // The rider is gone, dead or no longer riding. The map entry is dropped and the
                // rider's accumulated fall value zeroed before the sword is removed, so stepping
                // off does not carry the flight's fall into the landing.
                Player riderOnServer = m_9236_().m_46003_(riderId);
                if (riderOnServer == null || !riderOnServer.m_6084_() || !riderOnServer.m_20159_()) {
                    PLAYER_FLYING_SWORD.remove(riderId);
                    this.setRiderUuid(null);
                    if (riderOnServer != null) riderOnServer.f_19789_ = 0.0f;
                    this.m_146870_();
                    return;
                }

                // Zeroed on every ridden tick for the same reason: a long dive on the sword must
                // not add up to fall damage.
                riderOnServer.f_19789_ = 0.0f;

                Vec3 look = Vec3.m_82498_(riderOnServer.m_146909_(), riderOnServer.m_146908_());
                Vec3 motion = look.m_82490_(2.0);
                // Only the single block at the point 2 blocks ahead is tested. A non-air block
                // there removes the sword, which ends the ride through the checks above on a later
                // tick.
                Vec3 nextPos = this.m_20182_().m_82549_(motion);

                // 前方非空气时销毁
                if (!m_9236_().m_8055_(BlockPos.m_274446_(nextPos)).m_60795_()) {
                    this.m_146870_();
                    return;
                }

                this.m_20256_(motion);
                // Synced so the client renderer draws the sword pointing where the rider looks.
                this.setLaunchYaw(riderOnServer.m_146908_());
                this.setLaunchPitch(riderOnServer.m_146909_());

                // Same yaw and pitch formulas as faceMovement, applied to the look vector, with
                // the previous-rotation fields copied to suppress interpolation.
                float yaw = (float) (Mth.m_14136_(look.f_82479_, look.f_82481_) * (180.0 / Math.PI));
                float pitch = (float) (Mth.m_14136_(look.f_82480_, look.m_165924_()) * (180.0 / Math.PI));
                this.m_146922_(yaw);
                this.m_146926_(pitch);
                this.f_19859_ = this.m_146908_();
                this.f_19860_ = this.m_146909_();

                super.m_8119_();
                this.m_6478_(MoverType.SELF, this.m_20184_());
                return;
            }

            // ========== 仅视觉模式 ==========
            if (isVisualOnly()) {
                // 不做旋转插值
                this.f_19860_ = this.m_146909_();
                this.f_19859_ = this.m_146908_();

                // Three visual-only behaviors follow. With a center and a positive spawn radius
                // the sword orbits; with a center but no radius it flies until within 3 blocks of
                // the center and then stops; with no center it is either height-pinned by tipBase
                // or left to the parent tick.
                Vec3 center = getOrbitalCenter();
                if (center != null) {
                    float orbitalRadius = getSpawnOrbitalRadius();
                    if (orbitalRadius > 0.001f) {
                        // 绕中心旋转并按 shrinkRate 收缩半径
                        f_19797_++;
                        // The counter is advanced again here, so together with the increment at
                        // the top of the tick an orbiting sword advances two steps per tick.
                        // Radius is spawnRadius × shrinkRate^n: with radius 10 and rate 0.98 it
                        // drops below 1 at n = 114, about 57 ticks after spawn.
                        double shrink = Math.pow(getShrinkRate(), f_19797_);
                        double angle = (double) f_19797_ * getOrbitalAngleSpeed() + getStartAngle();
                        double radius = orbitalRadius * shrink;
                        if (radius < 1.0 || f_19797_ > getMaxLifetime()) {
                            m_146870_();
                            return;
                        }
                        // Vertical bob is proportional to the current radius, so it fades as the
                        // orbit tightens. The amplitude defaults to 0.4 × radius.
                        double yOff = Math.sin((double) f_19797_ * 0.12) * radius * getYoscAmplitude();
                        m_6034_(center.f_82479_ + radius * Math.cos(angle),
                                center.f_82480_ + yOff,
                                center.f_82481_ + radius * Math.sin(angle));
                        // 速度沿轨道切线
                        Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
                        // Speed along the tangent is angular speed × radius. At the default 0.08
                        // rad per tick and radius 5 that is 0.4 blocks per tick.
                        m_20256_(tangent.m_82490_(getOrbitalAngleSpeed() * radius));
                        float yaw = (float) (Mth.m_14136_(tangent.f_82479_, tangent.f_82481_) * (180.0 / Math.PI));
                        m_146922_(yaw);
                        m_146926_(0f);
                        f_19859_ = m_146908_();
                        f_19860_ = m_146909_();
                    } else {
                        // 距中心 3 格以外按速度移动，否则停住
                        double dist = m_20182_().m_82554_(center);
                        // passThroughTarget 时不停靠
                        if (dist > 3.0 || passThroughTarget) {
                            if (checkLifetime()) return;
                            double px = m_20185_(), py = m_20186_(), pz = m_20189_();
                            // Position is saved, the parent tick runs, and the position is
                            // restored. The sword is then moved by exactly its velocity, so the
                            // parent tick's own movement does not add to it.
                            super.m_8119_();
                            if (m_213877_()) return;
                            m_6034_(px, py, pz);
                            m_6034_(m_20185_() + m_20184_().f_82479_,
                                    m_20186_() + m_20184_().f_82480_,
                                    m_20189_() + m_20184_().f_82481_);
                        } else {
                            m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                            suppressParticles = true;
                        }
                    }
                    return;
                }

                // The lifetime check runs before any movement, so an expired sword does not move
                // on its last tick.
                if (checkLifetime()) return;
                // 设置了 tipBase 时按速度平移，并把高度固定到 tipBase + 0.5 × 尺寸
                if (getTipBase() > 0.1f) {
                    double px = m_20185_(), py = m_20186_(), pz = m_20189_();
                    super.m_8119_();
                    if (m_213877_()) return;
                    m_6034_(px, py, pz);
                    m_6034_(m_20185_() + m_20184_().f_82479_,
                            m_20186_() + m_20184_().f_82480_,
                            m_20189_() + m_20184_().f_82481_);
                    float tipBase = getTipBase();
                    float sizeRatio = 0.5f;
                    // The height is pinned after the velocity step, so vertical velocity has no
                    // lasting effect. With tipBase 64 and tool size 2 the sword sits at y = 65.
                    m_6034_(m_20185_(), tipBase + sizeRatio * getToolSize(), m_20189_());
                } else {
                    super.m_8119_();
                    if (m_213877_()) return;
                }
                return;
            }

            // ========== 弹道模式 ==========
            Vec3 motion = this.m_20184_();
            applyCustomMotion(motion);
            if (m_213877_()) return;
            faceMovement();
            if (checkLifetime()) return;
            if (m_213877_()) return;
            // A server-side sword without an owner, for example one loaded after a restart, moves
            // and expires but never deals damage.
            if (!m_9236_().f_46443_ && getOwner() == null) return;

            // 服务端：碰撞检测
            if (!m_9236_().f_46443_ && getOwner() instanceof Player) {
                tickProjectileTrack();
            }
        }

        /**
         * 超过存活时间（getMaxLifetime()，未设置时为 MAX_LIFETIME）则移除。
         * @return true 表示已移除
         */
        private boolean checkLifetime() {
            // A non-positive stored lifetime falls back to 200. The sword is removed once the tick
            // count exceeds the limit, so a 500-tick sword lives through tick 500 and goes at tick
            // 501.
            int eff = getMaxLifetime() > 0 ? getMaxLifetime() : MAX_LIFETIME;
            if (this.f_19797_ > eff) { this.m_146870_(); return true; }
            return false;
        }

        /** 按给定速度移动：有碰撞的服务端用 move，否则直接平移 */
        private void applyCustomMotion(Vec3 motion) {
            // The parent tick runs only for its side effects; its position change is undone. The
            // velocity is set again because the parent tick may have changed it.
            double px = this.m_20185_(), py = this.m_20186_(), pz = this.m_20189_();
            super.m_8119_();
            if (this.m_213877_()) return;

            // 回滚 super.m_8119_() 可能做的位置变更
            this.m_6034_(px, py, pz);
            this.m_20256_(motion);

            // A sword that ignores blocks, or any sword on the client, is translated directly. A
            // server sword that collides uses the engine's move, which stops at blocks.
            if (this.f_19794_ || this.m_9236_().f_46443_) {
                this.m_6034_(px + motion.f_82479_,
                             py + motion.f_82480_,
                             pz + motion.f_82481_);
            } else {
                this.m_6478_(MoverType.SELF, motion);
            }
        }

        /** 按运动方向更新朝向 */
        private void faceMovement() {
            Vec3 m = this.m_20184_();
            double d0 = m.m_165924_();
            if (d0 > 0.001) {
                this.m_146922_((float) (Mth.m_14136_(m.f_82479_, m.f_82481_) * (180.0 / Math.PI)));
                this.m_146926_((float) (Mth.m_14136_(m.f_82480_, d0) * (180.0 / Math.PI)));
                this.f_19859_ = this.m_146908_();
                this.f_19860_ = this.m_146909_();
            }
        }

        public double m_6048_() { return 0.6; }
        public boolean m_6094_() { return false; }
        public void m_146871_() {}

        /** 任意距离都渲染 */
        public boolean m_6783_(double distance) { return true; }

        /** 放大剔除包围盒 */
        public AABB m_6921_() {
            // Expanded by 100 blocks on each axis so giant swords are not culled while part of the
            // model is still on screen.
            return this.m_20191_().m_82377_(100, 100, 100);
        }

        /** 尺寸随 toolSize，最小 0.1 */
        public EntityDimensions m_6972_(Pose pose) {
            // A square box whose side is the tool size, at least 0.1. A size-250 colossus sword
            // therefore gets a 250 × 250 box.
            float s = Math.max(0.1f, getToolSize());
            return EntityDimensions.m_20398_(s, s);
        }


        @Override
        protected void m_7380_(CompoundTag tag) {
            // Only damage, charge ratio, spin flag, tool size and tool item are saved. Owner,
            // rider, visual-only flag, orbit data, lifetime and arsenal rotation are not, so a
            // reloaded sword falls back to the defaults registered above for all of those.
            super.m_7380_(tag);
            tag.m_128350_("BaseDamageValue", this.baseDamageValue);
            tag.m_128350_("ChargeRatio", this.chargeRatio);
            tag.m_128379_("IsSpinning", this.isSpinning());
            tag.m_128350_("ToolSize", this.getToolSize());
            ItemStack tool = this.getToolItem();
            if (!tool.m_41619_()) tag.m_128365_("LifeString_ToolItem", tool.serializeNBT());
        }
        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.baseDamageValue = tag.m_128457_("BaseDamageValue");
            this.chargeRatio = tag.m_128457_("ChargeRatio");
            this.setSpinning(tag.m_128471_("IsSpinning"));
            this.setToolSize(tag.m_128457_("ToolSize"));
            if (tag.m_128441_("LifeString_ToolItem"))
                this.setToolItem(ItemStack.m_41712_(tag.m_128469_("LifeString_ToolItem")));
        }
        public boolean m_142391_() { return false; }

        /** 区块卸载或玩家离服时，仅视觉或设有存活周期的飞剑不做移除处理 */
        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            // Unloading with its chunk or its player returns early, before the parent removal
            // runs. MAX_LIFETIME_ACC defaults to 200, so every sword whose lifetime has not been
            // set to 0 or below takes this path on unload.
            if (reason == RemovalReason.UNLOADED_TO_CHUNK || reason == RemovalReason.UNLOADED_WITH_PLAYER) {
                if (isVisualOnly() || getMaxLifetime() > 0) return;
            }
            // 服务端：清除乘骑记录
            UUID riderId = getRiderUuid();
            // Removing a ridden sword releases the rider: the map entry is dropped, the fall value
            // is zeroed, and the rider field is cleared so rider mode does not run again.
            if (!m_9236_().f_46443_ && riderId != null) {
                PLAYER_FLYING_SWORD.remove(riderId);
                Player rider = m_9236_().m_46003_(riderId);
                if (rider != null) {
                    rider.f_19789_ = 0.0f;
                }
                setRiderUuid(null);
            }
            super.m_142687_(reason);
        }
    }

    /** 服务端每 tick 更新玩家相关的技能状态 */
    public static void onPlayerTick(Player player) {
        // Server-only ticking. The order is fixed: cooldown messages, double-jump detection, stale
        // ride cleanup, the four skill tickers, projectile pruning, and finally the Tingtian
        // experience drain.
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        long time = level.m_46467_();
        UUID puid = player.m_20148_();

        // ── 冷却结束提示 ──
        checkCooldownNotification(player, "LifeString_GiantWeaponCooldown", "§a§l【万物归弦】§f冷却完成");
        checkCooldownNotification(player, "LifeString_CrowCageCooldown", "§a§l【鸦羽天牢】§f冷却完成");

        // === 双跳检测：两次起跳间隔不超过 22 tick 时召唤乘骑飞剑 ===
        boolean nowOnGround = player.m_20096_();
        Boolean prevOnGround = PREV_ON_GROUND.get(puid);
        // Only the transition from on-ground to airborne counts as a takeoff. The first takeoff
        // has no earlier time stored and just records one.
        if (prevOnGround != null && prevOnGround && !nowOnGround) {
            // 刚离地
            Long lastJump = LAST_JUMP_START.get(puid);
            // With takeoffs at world time 100 and 118 the gap is 18 ≤ 22, so a sword is summoned.
            // The second time is stored either way, so a third takeoff is measured against the
            // second.
            if (lastJump != null && (time - lastJump) <= 22L) {
                trySummonFlyingSword(player);
            }
            LAST_JUMP_START.put(puid, time);
        }
        PREV_ON_GROUND.put(puid, nowOnGround);

        // 清理已消失的飞剑引用
        Integer swordId = PLAYER_FLYING_SWORD.get(puid);
        // Clears the record once the ride sword is gone, so trySummonFlyingSword can summon
        // another.
        if (swordId != null) {
            Entity sword = level.m_6815_(swordId);
            if (sword == null || !sword.m_6084_()) PLAYER_FLYING_SWORD.remove(puid);
        }

        // === 碎岩技能 Tick ===
        tickDaggerArt(player, time);

        // === 沙砾螺旋飞剑 Tick ===
        tickSpringCoil(player, time);

        // === 巨像天泣 Tick ===
        tickColossusRain(player);

        // === 巨剑构建 Tick ===
        tickGiantConstruct(player);

        // === 清理已移除的投射物 ===
        ACTIVE_TOOL_PROJECTILES.values().removeIf(e -> e == null || e.m_213877_());

        // === Tingtian 模式：非创造模式每 tick 消耗 1 经验 ===
        if (isTingtianMode(player) && !player.m_150110_().f_35937_) {
            if (player.f_36079_ >= 1) player.m_6756_(-1);
        }

    }

    /**
     * 根据手持物判定释放模式；不释放时返回 null。
     */
    public static String detectMode(Player player, InteractionHand hand) {
        // Any main-hand life-string item means crow cage, whatever the offhand holds.
        if (hand == InteractionHand.MAIN_HAND) {
            if (!isLifeStringItem(player.m_21205_())) return null;
            return MODE_CROW_CAGE;
        }

        // 副手持生命牵丝 → 判定模式
        if (!isHoldingLifeString(player)) return null;

        ItemStack lifeString = player.m_21206_();
        // Mode==1：潜行切换 Tingtian 模式，否则释放 flower_leaf
        if (getModeFromStack(lifeString) == 1) {
            ItemStack weapon = player.m_21205_();
            ProjectileGear gear = getGearFromStack(lifeString);

            // While sneaking in mode 1, use toggles the Tingtian flag instead of casting and
            // always returns null.
            if (player.m_6047_()) {
                boolean now = !player.getPersistentData().m_128471_(TINGTIAN_NBT);
                player.getPersistentData().m_128379_(TINGTIAN_NBT, now);
                // 关闭时：停止进行中的技能继续生成飞剑
                if (!now) {
                    // Turning the flag off stops spawning for at most one running skill, checked
                    // in the order dagger, spring, rain. spawnedCount is set to Integer.MAX_VALUE
                    // so each ticker's cap stops new swords while existing ones finish.
                    java.util.UUID puid = player.m_20148_();
                    net.minecraft.world.level.Level lv = player.m_9236_();
                    if (!lv.f_46443_) {
                        DaggerArtState dag = DAGGER_ART_STATE.get(puid);
                        if (dag != null) { dag.spawnedCount = Integer.MAX_VALUE; return null; }
                        Object tbst = THOUSAND_BLADES_STATE.get(puid);
                        // A spring skill also gets its cage unlocked at once. The rain skill
                        // instead drops up to 9999 hovering swords that have hovered at least 20
                        // ticks in one call.
                        if (tbst instanceof SpringState s) { s.spawnedCount = Integer.MAX_VALUE; unlockCage(player); return null; }
                        ColossusRainState rain = COLOSSUS_RAIN_STATE.get(puid);
                        if (rain != null) { rain.spawnedCount = Integer.MAX_VALUE; startFallingSwords(rain, 9999); return null; }
                    }
                } else {
                    // 已有技能进行中则不开启
                    if (isAnySkillActive(player)) {
                        player.getPersistentData().m_128379_(TINGTIAN_NBT, false);
                        return null;
                    }
                    // 开启时立即按档位释放技能
                    switch (gear) {
                        case DAGGER -> {
                            LifeStringPool.executeDaggerArt(player, 40);
                        }
                        case MOTH -> {
                            LifeStringPool.executeThousandBlades(player, 40);
                        }
                        case COLOSSUS, MOUNTAIN -> {
                            LifeStringPool.executeGiantWeapon(player, 40);
                        }
                        default -> {}
                    }
                }
                return null;
            }

            // Mode 1 without sneaking fires a flower leaf even with an empty main hand;
            // executeFlowerLeaf then picks an arsenal weapon.
            return MODE_FLOWER_LEAF;
        }
        ItemStack mainhand = player.m_21205_();

        if (mainhand.m_41619_()) return null;

        // ─── 潜行 + 近战武器 → giant_weapon（磐石档不触发）───
        if (player.m_6047_() && isMeleeWeapon(mainhand)) {
            ProjectileGear gear = getGearFromStack(lifeString);
            if (gear == ProjectileGear.COLOSSUS || gear == ProjectileGear.MOUNTAIN
                    || gear == ProjectileGear.DAGGER || gear == ProjectileGear.MOTH) {
                return MODE_GIANT_WEAPON;
            }
            return null;
        }

        // ─── 主手工具或武器 → flower_leaf ───
        if (isToolOrWeapon(mainhand)) {
            return MODE_FLOWER_LEAF;
        }

        return null;
    }

    // =============================================
    // 工具方法
    // =============================================

    /**
     * 判断是否为生命牵丝物品（通过 ArtifactEffects 系统）
     */
    public static boolean isLifeStringItem(ItemStack stack) {
        // Identification is by the artifact id string "artifact_life_string", not by item type, so
        // any stack that ArtifactEffects reports with that id counts.
        String id = ArtifactEffects.getArtifactId(stack);
        return id != null && id.equals("artifact_life_string");
    }

    /**
     * 查找生命牵丝物品（副手优先，否则背包），找不到返回空物品
     */
    public static ItemStack findLifeStringItem(Player player) {
        // Checks the offhand first, then inventory slots in index order. It returns the stack
        // itself, so gear and mode writes through it change the player's item.
        if (isLifeStringItem(player.m_21206_())) return player.m_21206_();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isLifeStringItem(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    private static final String TINGTIAN_NBT = "LifeString_Tingtian";

    /** Tingtian 标记已开启且生命牵丝为 Mode==1 */
    private static boolean isTingtianMode(Player player) {
        if (!player.getPersistentData().m_128471_(TINGTIAN_NBT)) return false;
        ItemStack ls = findLifeStringItem(player);
        return !ls.m_41619_() && getModeFromStack(ls) == 1;
    }

    /** 生命牵丝为 Mode==1 时从兵器录随机取物品 */
    private static boolean isArsenalRandomMode(Player player) {
        ItemStack ls = findLifeStringItem(player);
        return !ls.m_41619_() && getModeFromStack(ls) == 1;
    }

    /** 副手是否持有生命牵丝 */
    static boolean isHoldingLifeString(Player player) {
        return isLifeStringItem(player.m_21206_());
    }

    /** 检查物品是否是工具或武器 */
    public static boolean isToolOrWeapon(ItemStack stack) {
        // Vanilla tool and weapon classes count, and so does any item with a main-hand
        // attack-damage modifier. That makes modded weapons qualify.
        return stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof PickaxeItem
                || stack.m_41720_() instanceof AxeItem
                || stack.m_41720_() instanceof ShovelItem
                || stack.m_41720_() instanceof HoeItem
                || hasWeaponAttribute(stack);
    }

    /** 检查是否是近战武器 */
    public static boolean isMeleeWeapon(ItemStack stack) {
        // Pickaxes, shovels and hoes are left out, so sneaking with them never selects the giant
        // weapon.
        return stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof AxeItem
                || hasWeaponAttribute(stack);
    }

    /**
     * Checks only whether a main-hand attack-damage modifier exists; its amount does not matter.
     */
    private static boolean hasWeaponAttribute(ItemStack stack) {
        var attrs = stack.m_41638_(EquipmentSlot.MAINHAND);
        return attrs.containsKey(Attributes.f_22281_);
    }

    // =============================================
    // 大招公共流程
    // =============================================

    /**
     * 校验并扣除消耗，计算大招参数：{锁定的主手武器, 基础伤害, 当前时间}；失败返回 null
     */
    private static Object[] activateUltimate(Player player, ProjectileGear gear, int usedTicks, int requiredTicks) {
        // The cost is paid before anything is spawned; if it fails, null tells the caller to stop.
        // The array holds a copy of the main-hand stack, the damage as a Float and the time as a
        // Long, in that order, and callers cast by position.
        Level level = player.m_9236_();
        if (level.f_46443_) return null;
        long time = level.m_46467_();
        if (!consumeUltimateDurability(player, gear)) return null;
        ItemStack lockedWeapon = player.m_21205_().m_41777_();
        float bonus = getUnifiedBonus(player);
        // chargeRatio = usedTicks / requiredTicks, capped at 1. With 20 of 40 ticks it is 0.5, and
        // overcharging past 40 adds nothing.
        float chargeRatio = Math.min(1.0f, usedTicks / (float) requiredTicks);
        float baseDamage = calcBaseDamage(player, bonus, gear, chargeRatio);
        return new Object[]{lockedWeapon, baseDamage, time};
    }

    /** 读取蓄力开始时记录的瞄准角度，缺省用当前朝向 */
    private static float[] readAimAngles(Player player) {
        // Falls back to the current facing when no charge stored an aim. This method does not
        // clear the stored angles; executeFlowerLeaf clears them after reading.
        CompoundTag data = player.getPersistentData();
        float yaw = data.m_128441_("LifeString_AimYaw") ? data.m_128457_("LifeString_AimYaw") : player.m_146908_();
        float pitch = data.m_128441_("LifeString_AimPitch") ? data.m_128457_("LifeString_AimPitch") : player.m_146909_();
        return new float[]{yaw, pitch};
    }

    /** 加载实体所在区块，按 UUID 找到实体并移除 */
    private static void discardFromChunk(Level level, Entity entity) {
        // The chunk is fetched so that a sword in a chunk that is no longer loaded can still be
        // found by UUID and removed. Any exception during that lookup is swallowed.
        if (level instanceof ServerLevel sl) {
            try {
                ChunkPos cp = new ChunkPos(entity.m_20183_());
                sl.m_6325_(cp.f_45578_, cp.f_45579_);
                Entity loaded = sl.m_8791_(entity.m_20148_());
                if (loaded != null) loaded.m_146870_();
            } catch (Exception e) {
                // 区块访问失败时忽略
            }
        }
    }

    /** 大招消耗 500 经验；磐石档、Tingtian 模式与创造模式免消耗 */
    private static boolean consumeUltimateDurability(Player player, ProjectileGear gear) {
        // STANDARD gear, Tingtian mode and creative mode skip the cost entirely. Otherwise 500 is
        // required: with 499 the player gets a message and nothing is taken, and with 500 the full
        // amount is taken.
        if (gear == ProjectileGear.STANDARD) {
            return true;
        }

        if (isTingtianMode(player)) return true;
        // 创造模式免消耗
        if (player.m_150110_().f_35937_) return true;

        int cost = 500;
        if (player.f_36079_ < cost) {
            player.m_5661_(Component.m_237113_("§c经验不足" + cost), true);
            return false;
        }
        player.m_6756_(-cost);
        return true;
    }

    // =============================================
    // 技能伤害计算
    // =============================================

    /**
     * 基础伤害 = 攻击力 × 档位倍率 ×（1 + 加成 × 蓄力比）
     */
    private static float calcBaseDamage(Player player, float bonus, ProjectileGear gear, float chargeRatio) {
        // Uses the player's current attack attribute value, not the locked weapon snapshot. With
        // attack 10, MOUNTAIN (×2.5), bonus 0.4 and full charge: base 25, total 25 + 25 × 0.4 × 1
        // = 35.
        float weaponDamage = (float) player.m_21051_(Attributes.f_22281_).m_22135_();
        float base = weaponDamage * gear.dmgMult;
        return base + base * bonus * chargeRatio;
    }

    /** 物品主手攻击力修饰值之和 + 1；空物品为 1 */
    private static float getWeaponDamage(ItemStack stack) {
        // Adds up the amounts of all main-hand attack-damage modifiers, whatever their operation,
        // then adds 1. A single +6 modifier gives 7; an empty stack gives 1.
        if (stack.m_41619_()) return 1.0f;
        var att = stack.m_41638_(EquipmentSlot.MAINHAND);
        double total = 0.0;
        if (att.containsKey(Attributes.f_22281_))
            for (var mod : att.get(Attributes.f_22281_))
                total += mod.m_22218_();
        return (float) total + 1.0f;
    }

    /** 武器伤害 + 附魔伤害加成 */
    private static float getWeaponDamageFull(ItemStack stack) {
        // Adds the enchantment damage bonus for one fixed mob type on top of the modifier sum.
        return getWeaponDamage(stack) + EnchantmentHelper.m_44833_(stack, MobType.f_21640_);
    }

    // =============================================
    // 鸦羽天牢
    // =============================================

    /**
     * 蓄力 tick → 牢笼档位 (0-3)
     */
    private static int getCrowCageTier(int usedTicks) {
        // Thresholds at 20, 30 and 40 ticks. For example, 25 ticks gives tier 1, which the next
        // two methods map to radius 6 and cooldown 400 ticks.
        if (usedTicks >= 40) return 3;
        if (usedTicks >= 30) return 2;
        if (usedTicks >= 20) return 1;
        return 0;
    }

    private static int getRadiusForTier(int tier) {
        return switch (tier) { case 0 -> 3; case 1 -> 6; case 2 -> 9; default -> 12; };
    }

    private static int getCooldownForTier(int tier) {
        return switch (tier) { case 0 -> 300; case 1 -> 400; case 2 -> 500; default -> 600; };
    }

    /** 鸦羽天牢：朝视线方向发射牢笼 */
    public static void executeCrowCage(Player player, int usedTicks) {
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        UUID puid = player.m_20148_();
        // While a cage is tracked, a second cast is refused before the cooldown is even checked.
        if (LOCKED_CAGES.containsKey(puid)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c已有活跃的牢笼"), true);
            return;
        }

        long time = level.m_46467_();
        // Compared as world ticks; remaining seconds use integer division by 20, so 45 ticks left
        // shows 2 seconds and 19 ticks shows 0. This method only reads the cooldown; the tier
        // cooldown value is handed to the cage.
        long cdEnd = player.getPersistentData().m_128454_("LifeString_CrowCageCooldown");
        if (time < cdEnd) {
            long remaining = (cdEnd - time) / 20;
            player.m_5661_(Component.m_237113_("§c【鸦羽天牢】冷却中... 剩余 " + remaining + " 秒"), true);
            return;
        }

        // 按蓄力档位决定半径与冷却
        int tier = getCrowCageTier(usedTicks);
        int cageRadius = getRadiusForTier(tier);
        int cooldown = getCooldownForTier(tier);

        // 1. 视线射线确定目标点（未命中取 32 格处）
        HitResult ray = player.m_19907_(32.0, 1.0f, false);
        Vec3 targetPos;
        if (ray.m_6662_() == HitResult.Type.MISS) {
            targetPos = player.m_146892_().m_82549_(player.m_20154_().m_82490_(32.0));
        } else {
            targetPos = ray.m_82450_();
        }

        // 2. 计算从玩家视线位置到目标的方向向量
        Vec3 spawnPos = new Vec3(player.m_20185_(),
                                  player.m_20186_() + player.m_20192_() - 0.1,
                                  player.m_20189_());
        Vec3 dir = targetPos.m_82546_(spawnPos);
        double dist = dir.m_82553_();
        // A target under one block away is dropped without feedback, because it would give a zero
        // or unstable direction.
        if (dist < 1.0) return;  // 距离过近

        dir = dir.m_82541_();

        // 3. 生成牢笼并朝目标飞行
        CrowCageEntity cage = new CrowCageEntity(level, player, spawnPos, targetPos, cageRadius, cooldown);
        // The cage starts at 3 blocks per tick toward the target. Its stopping and locking
        // behavior belongs to CrowCageEntity.
        cage.m_20256_(dir.m_82490_(3.0));
        level.m_7967_(cage);

        // 4. 记录牢笼
        addCageToTracking(puid, cage);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1f, 1.5f);
    }

    public static void addCageToTracking(UUID ownerUuid, CrowCageEntity cage) {
        LOCKED_CAGES.put(ownerUuid, cage);
    }

    public static void removeCageFromTracking(UUID ownerUuid) {
        LOCKED_CAGES.remove(ownerUuid);
    }

    /** 查找玩家的存活牢笼：先查记录，再搜索周围 256 格 */
    private static CrowCageEntity findCage(Player player) {
        // Uses the tracked cage if it is alive; otherwise scans a 512-block cube around the player
        // for a live cage owned by them. A cage found by the scan is returned but not written back
        // into the map.
        CrowCageEntity cached = LOCKED_CAGES.get(player.m_20148_());
        if (cached != null && cached.m_6084_()) return cached;

        Level level = player.m_9236_();
        AABB search = new AABB(player.m_20185_() - 256, player.m_20186_() - 256,
                player.m_20189_() - 256, player.m_20185_() + 256,
                player.m_20186_() + 256, player.m_20189_() + 256);
        for (CrowCageEntity cage : level.m_45976_(CrowCageEntity.class, search)) {
            if (!cage.m_6084_()) continue;
            if (cage.getOwnerUuid() != null && cage.getOwnerUuid().equals(player.m_20148_())) {
                return cage;
            }
        }
        return null;
    }

    /** 牢笼半径，无牢笼时为 5 */
    private static double getCageOrSelfRadius(Player player, CrowCageEntity cage) {
        // With no cage the radius falls back to 5 blocks.
        return cage != null ? cage.getCageRadius() : 5.0;
    }

    /** 牢笼中心，无牢笼时为玩家位置 */
    private static Vec3 getCageOrSelfCenter(Player player, CrowCageEntity cage) {
        return cage != null ? cage.m_20182_() : player.m_20182_();
    }

    /** 锁定牢笼 */
    private static void lockCage(CrowCageEntity cage) {
        if (cage != null) cage.lock();
    }

    /** 范围伤害；isSwordPhase 时要求目标能看到玩家 */
    private static void applyAoeDamage(Vec3 center, float damage, double radius,
                                       Player owner, Level level, boolean isSwordPhase) {
        // The search region is a cube, not a sphere, so targets near a corner can be up to radius
        // × √3 from the center and still be hit.
        if (level.f_46443_) return;

        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);

        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && !e.m_20148_().equals(owner.m_20148_()));
        DamageSource dmg = level.m_269111_().m_269104_(owner, owner);

        for (LivingEntity target : targets) {
            // In sword phase a target is skipped unless the check between it and the owner passes,
            // so targets hidden behind blocks are skipped in that phase.
            if (isSwordPhase && !target.m_142582_(owner)) continue;
            target.m_6469_(dmg, damage);
        }
    }

    /** 移出记录并解锁牢笼 */
    private static void unlockCage(Player player) {
        // The map entry is removed even if the cage is already dead; only a live cage is told to
        // unlock.
        CrowCageEntity cage = LOCKED_CAGES.remove(player.m_20148_());
        if (cage != null && cage.m_6084_()) {
            cage.unlock();
        }
    }

    /** 统一加成：projectile_damage 与 draw_speed 属性值之和 */
    private static float getUnifiedBonus(Player player) {
        // Adds the two attribute values when the player has them and skips either one that is
        // absent. Any exception returns 0, so the bonus never stops a cast.
        try {
            float total = 0;
            var attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "projectile_damage"));
            if (attr != null && player.m_21051_(attr) != null)
                total += (float) player.m_21051_(attr).m_22135_();
            attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "draw_speed"));
            if (attr != null && player.m_21051_(attr) != null)
                total += (float) player.m_21051_(attr).m_22135_();
            return total;
        } catch (Exception e) { return 0f; }

    }

    /** 万物归弦：巨像档为天泣剑雨，其余档为巨剑构建 */
    public static void executeGiantWeapon(Player player, int usedTicks) {
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        ItemStack lifeString = findLifeStringItem(player);
        ProjectileGear gear = getGearFromStack(lifeString);
        // On failure (client side or not enough experience) nothing is locked and no state is
        // created.
        Object[] ultResult = activateUltimate(player, gear, usedTicks, getRequiredChargeTicks(MODE_GIANT_WEAPON));
        if (ultResult == null) return;
        ItemStack mainhand = (ItemStack) ultResult[0];
        float baseDamage = (Float) ultResult[1];
        long time = (Long) ultResult[2];

        // COLOSSUS turns into the rain skill at the cage center, or at the player's position, and
        // locks the cage if there is one. The state is stored and tickColossusRain takes over.
        if (gear == ProjectileGear.COLOSSUS) {
            CrowCageEntity cage = findCage(player);
            Vec3 center = cage != null ? cage.m_20182_() : player.m_20182_();
            if (cage != null) lockCage(cage);
            ColossusRainState state = new ColossusRainState(time, center, baseDamage, gear, mainhand);
            COLOSSUS_RAIN_STATE.put(player.m_20148_(), state);
            player.m_5661_(Component.m_237113_("§6§l【万物归弦·巨像·天泣】"), true);
            return;
        }

        CrowCageEntity cage = findCage(player);
        double targetRadius = getCageOrSelfRadius(player, cage);
        Vec3 targetCenter = getCageOrSelfCenter(player, cage);
        // Construct damage is three times the computed base, so MOUNTAIN at the 35 from the
        // calcBaseDamage example deals 105 per hit.
        float mountainDamage = baseDamage * 3.0f;
        float chargeRatio = Math.min(1.0f, usedTicks / (float) getRequiredChargeTicks(MODE_GIANT_WEAPON));
        if (cage != null) lockCage(cage);
        float[] aimAngles = readAimAngles(player);
        float gAimYaw = aimAngles[0];
        float gAimPitch = aimAngles[1];
        GiantConstructState state = new GiantConstructState(time, targetCenter, mountainDamage, gear.sizeMult, gear,
                mainhand, player.m_20148_(), targetRadius, gAimYaw, gAimPitch, chargeRatio);
        GIANT_CONSTRUCT_STATE.put(player.m_20148_(), state);
        // 构建期间保持目标区块加载
        if (level instanceof ServerLevel sl) {
            // Keeps the target area loaded for the whole construct, which lasts up to 400 ticks.
            // The matching removal must use this same position and level.
            sl.m_7726_().m_8387_(GIANT_CHUNK_TICKET, state.chunkTicketPos, 8, state.chunkTicketPos);
        }
        player.m_5661_(Component.m_237113_("§6§l【万物归弦·山岳·镇魂】"), true);
    }

    // =============================================
    // 沙砾档螺旋飞剑
    // =============================================

    /** 沙砾档螺旋飞剑状态 */
    private static class SpringState {
        final Vec3 center;
        final float baseDamage;
        // 同一目标的受击冷却 (tick)
        final int damageCooldown;
        /**
         * True only for MOTH, whose spiral damage then resets each target's invulnerability timer
         * before every hit.
         */
        final boolean ignoreInvuln;
        final ProjectileGear gear;
        /** 释放时主手武器的快照，用作飞剑外观 */
        ItemStack mainhandItem = ItemStack.f_41583_;
        /** 下一把飞剑的序号 */
        int circleIndex;
        /** 累计生成的飞剑数 */
        int spawnedCount;
        /** 每把飞剑的生成时间 */
        final Map<java.util.UUID, Long> swordBirth = new HashMap<>();
        /** 每把飞剑的序号 */
        final Map<java.util.UUID, Integer> swordIndex = new HashMap<>();
        /** 受击冷却：实体 id → 上次受击时间 */
        final Map<Integer, Integer> hitTargets = new HashMap<>();

        SpringState(Vec3 center, float baseDamage, int damageCooldown, boolean ignoreInvuln,
                    long startTime, ProjectileGear gear) {
            this.center = center; this.baseDamage = baseDamage;
            this.damageCooldown = damageCooldown; this.ignoreInvuln = ignoreInvuln;
            this.startTime = startTime; this.gear = gear;
        }
        long startTime;
    }


    // 巨剑构建状态
    private static class GiantConstructState {
        /**
         * Tick 0 of the three construct phases; all phase timing is measured from here.
         */
        final long startTime;
        final Vec3 targetCenter;
        final float baseDamage;
        final float sizeMult;
        final ProjectileGear gear;
        final ItemStack mainhandItem;
        final UUID playerUUID;
        final double targetRadius;
        /**
         * Becomes true on the first tick at or past 200 elapsed, so the explosion and damage-giant
         * spawn happen once.
         */
        boolean exploded; // 构建阶段结束标记
        boolean pass1Done;
        boolean pass2Done;
        boolean destroyScanned;
        int destroyScanIndex;
        int destroyBatchIndex;
        long[] destroyColumns;
        int destroyColumnCount;
        final float aimYaw;
        final float aimPitch;
        final float chargeRatio;

        // 跨 tick 保持的实体
        ImperialSwordEntity constructGiant;
        /**
         * The falling full-size giant. When it is missing or dead after phase 2, the construct is
         * cleaned up.
         */
        ImperialSwordEntity damageGiant;
        final List<ImperialSwordEntity> flyingSwords;
        final ChunkPos chunkTicketPos;
        final HashMap<Integer, Integer> hitTargets = new HashMap<>();

        GiantConstructState(long startTime, Vec3 targetCenter, float baseDamage, float sizeMult,
                            ProjectileGear gear, ItemStack mainhandItem, UUID playerUUID, double targetRadius,
                            float aimYaw, float aimPitch, float chargeRatio) {
            this.startTime = startTime; this.targetCenter = targetCenter;
            this.baseDamage = baseDamage; this.sizeMult = sizeMult;
            this.gear = gear; this.mainhandItem = mainhandItem;
            this.playerUUID = playerUUID;
            this.targetRadius = targetRadius;
            this.aimYaw = aimYaw;
            this.aimPitch = aimPitch;
            this.chargeRatio = chargeRatio;
            this.flyingSwords = new ArrayList<>();
            this.chunkTicketPos = new ChunkPos(Mth.m_14107_(targetCenter.f_82479_), Mth.m_14107_(targetCenter.f_82481_));
        }
    }

    // =============================================
    // 磐石档：双跳召唤乘骑飞剑
    // =============================================

    private static void trySummonFlyingSword(Player player) {
        // Server only. The conditions are: a main-hand tool or weapon (an arsenal pick stands in
        // for an empty hand in random mode), a life-string item in the offhand on STANDARD gear,
        // and no ride sword of this player still alive.
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        ItemStack mainhand = player.m_21205_();
        // Arsenal random mode empty mainhand fallback
        if (isArsenalRandomMode(player) && mainhand.m_41619_()) {
            List<ItemStack> pool = getVisibleArsenalWeapons(player);
            // The pick happens before the offhand and gear checks, so in random mode an empty hand
            // can still summon if those checks pass.
            if (!pool.isEmpty()) mainhand = pool.get(player.m_217043_().m_188503_(pool.size()));
        }
        if (mainhand.m_41619_()) return;
        ItemStack lifeString = player.m_21206_();
        if (!isLifeStringItem(lifeString)) return;
        ProjectileGear gear = getGearFromStack(lifeString);
        if (gear != ProjectileGear.STANDARD) return;
        if (!isToolOrWeapon(mainhand)) return;

        UUID puid = player.m_20148_();
        Integer existing = PLAYER_FLYING_SWORD.get(puid);
        if (existing != null) {
            Entity old = level.m_6815_(existing);
            if (old != null && old.m_6084_()) return;
        }

        Vec3 look = player.m_20154_();
        // Spawns 2 blocks along the look and half a block up, so the sword starts just ahead of
        // the player.
        Vec3 pos = player.m_20182_().m_82549_(look.m_82490_(2.0)).m_82520_(0, 0.5, 0);
        ImperialSwordEntity sword = createImperialSword(level, player, mainhand.m_41777_(), gear.sizeMult, pos, player.m_146908_(), player.m_146909_());
        // STANDARD size 5 gives a trail of 25 ticks.
        sword.trailLifetime = (int)(5.0f * gear.sizeMult);
        sword.rideable = true;
        sword.m_20334_(look.f_82479_ * 2.0, look.f_82480_ * 2.0, look.f_82481_ * 2.0);
        sword.setRiderUuid(player.m_20148_());
        // The player is attached to the sword before its id is recorded. The rider branch of the
        // sword's tick removes the sword once that link is gone.
        player.m_7998_(sword, true);
        PLAYER_FLYING_SWORD.put(puid, sword.m_19879_());
        player.m_5661_(Component.m_237113_("§6§l【万物归弦·磐石·乘风】"), true);

    }

    // =============================================
    // 沙砾档：螺旋飞剑
    // =============================================

    public static void executeThousandBlades(Player player, int usedTicks) {
        // Unlike executeGiantWeapon, this computes its own cost and damage instead of calling
        // activateUltimate. The gear is checked first, so only DAGGER and MOTH go on.
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        ItemStack lifeString = findLifeStringItem(player);
        ProjectileGear gear = getGearFromStack(lifeString);
        if (gear != ProjectileGear.DAGGER && gear != ProjectileGear.MOTH) {
            player.m_5661_(Component.m_237113_("§c该档位不支持"), true);
            return;
        }
        CrowCageEntity cage = findCage(player);
        double r = 5.0;
        Vec3 center = getCageOrSelfCenter(player, cage);
        // Without a cage the spiral is centered one block above the player's feet. Either way the
        // center is fixed for the whole cast.
        if (cage == null) center = center.m_82520_(0, 1, 0);
        // The cost is taken only after the gear check and before the cage is locked, so a failed
        // payment leaves the cage free.
        if (!consumeUltimateDurability(player, gear)) return;
        if (cage != null) lockCage(cage);

        // 攻击力 × 档位倍率 ×（1 + 加成 × 蓄力比）
        float bonus = getUnifiedBonus(player);
        int required = getRequiredChargeTicks(MODE_GIANT_WEAPON); // 均为 40
        float chargeRatio = Math.min(1.0f, usedTicks / (float) required);
        float baseDamage = calcBaseDamage(player, bonus, gear, chargeRatio);

        // A fresh list replaces any earlier phantom list for this player; swords in the old list
        // are no longer tracked.
        THOUSAND_BLADE_PHANTOMS.put(player.m_20148_(), new ArrayList<>());

        // 存入状态，Tick 中持续生成飞剑
        SpringState springState = new SpringState(center, baseDamage, gear.damageCooldown, gear == ProjectileGear.MOTH, level.m_46467_(), gear);
        // 快照释放时的武器：释放后换装不影响飞剑外观
        springState.mainhandItem = player.m_21205_().m_41777_();
        THOUSAND_BLADES_STATE.put(player.m_20148_(), springState);

        player.m_5661_(Component.m_237113_("§6§l【万物归弦·沙砾·囚杀】"), true);
    }

    /**
     * 按序号在中心周围 5 条螺旋线之一的起点生成一把仅视觉飞剑，朝向中心上方。
     */
    private static ImperialSwordEntity spawnSpringSword(Player player, Vec3 center, int index, ItemStack mainhand, ProjectileGear gear) {
        Level level = player.m_9236_();
        if (level.f_46443_) return null;

        // 序号轮流分配到 5 条线
        int strand = index % 5;
        double startAngle = strand * 2.0 * Math.PI / 5.0;

        double x = center.f_82479_ + SPRING_RADIUS * Math.cos(startAngle);
        double z = center.f_82481_ + SPRING_RADIUS * Math.sin(startAngle);
        double y = center.f_82480_;

        // Created at the origin and moved into place afterwards. The size is clamped to at least
        // 0.1.
        ImperialSwordEntity p = createImperialSword(level, player, mainhand, Math.max(gear.sizeMult, 0.1f), Vec3.f_82478_, 0f, 0f);
        p.trailLifetime = (int)(5.0f * gear.sizeMult);
        p.chargeRatio = 1.0f;
        p.setVisualOnly(true);
        p.setSuppressParticles(true);
        p.m_6034_(x, y, z);
        p.m_20256_(Vec3.f_82478_);

        p.setLaunchYaw((float) -Math.toDegrees(Math.atan2(x - center.f_82479_, z - center.f_82481_)));
        // Pitch: 指向中心上方 SPRING_HEIGHT 处
        double dx = center.f_82479_ - x;
        double dz = center.f_82481_ - z;
        double dh = Math.sqrt(dx * dx + dz * dz);
        double dy = center.f_82480_ + SPRING_HEIGHT - y;
        // Aims at the point SPRING_HEIGHT above the center. With a horizontal distance of 5 and
        // height 10, atan2(-10, 5) is about -63.4°, stored as a pitch of about 63.4°.
        p.setLaunchPitch((float) -Math.toDegrees(Math.atan2(-dy, dh)));

        // Lifetime 500 is only an upper bound; tickSpringCoil removes each spiral sword 55 ticks
        // after birth.
        p.setMaxLifetime(500);
        level.m_7967_(p);

        return p;
    }

    // =============================================
    // 碎岩档：悬浮飞剑连射
    // =============================================

    public static void executeDaggerArt(Player player, int usedTicks) {
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        UUID puid = player.m_20148_();
        long time = level.m_46467_();

        // 目标中心：有牢笼用牢笼位置
        CrowCageEntity cage = findCage(player);
        Vec3 center;
        if (cage != null) {
            lockCage(cage);
            center = cage.m_20182_();
        } else {
            // 无牢笼：玩家视线前方 5 格
            center = player.m_146892_().m_82549_(player.m_20154_().m_82490_(5.0));
        }

        // 伤害 = 基础伤害 × 2
        ProjectileGear gear = getGearFromStack(findLifeStringItem(player));
        // Damage is doubled on top of calcBaseDamage. With attack 10, DAGGER (×0.5), no bonus and
        // full charge: 5 → 10 per hit.
        int required = getRequiredChargeTicks(MODE_GIANT_WEAPON);
        float chargeRatio = Math.min(1.0f, usedTicks / (float) required);
        float baseDamage = calcBaseDamage(player, getUnifiedBonus(player), gear, chargeRatio);
        baseDamage = baseDamage * 2.0f;

        float spdMult = 1.0f;
        // Defaults to 1 and is replaced by the draw_speed value when the player has that
        // attribute.
        try {
            var attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "draw_speed"));
            if (attr != null && player.m_21051_(attr) != null)
                spdMult = (float) player.m_21051_(attr).m_22135_();
        } catch (Exception ignored) {}
        // Example: charge 0.5, spdMult 1, DAGGER: 4 × 0.75 × 1 × 1.5 = 4.5 blocks per tick.
        float fireSpeed = FLOWER_LEAF_SPEED * (0.5f + 0.5f * chargeRatio) * spdMult * gear.spdMult;

        DaggerArtState state = new DaggerArtState(time, center, baseDamage, fireSpeed, gear);
        // 快照释放时的武器：释放后换装不影响飞剑外观
        state.mainhandItem = player.m_21205_().m_41777_();
        DAGGER_ART_STATE.put(puid, state);

        player.m_5661_(Component.m_237113_("§6§l【万物归弦·碎岩·诛心】"), true);

        // 非 Tingtian 模式进入冷却
        if (!isTingtianMode(player))
            player.getPersistentData().m_128356_("LifeString_GiantWeaponCooldown", time + 2400);
    }

    // 在玩家身后的半球面上随机取生成点，避开已有飞剑
    private static Vec3 getFanSpawnPos(Player player, List<ImperialSwordEntity> existing) {
        // Samples a point on a hemisphere of radius 3 behind the player. phi = acos(u) biases
        // points toward the axis, and the rotation by the player's yaw maps positive local z to
        // the side facing away from the player's look. dy can be negative, so points also appear
        // below center height, then lifted by 0.5.
        Vec3 center = player.m_20182_();
        float yawRad = player.m_146908_() * Mth.f_14288_;
        double cosYaw = Mth.m_14089_(yawRad);
        double sinYaw = Mth.m_14031_(yawRad);

        for (int attempt = 0; attempt < 10; attempt++) {
            double theta = Math.random() * Math.PI * 2;
            double phi = Math.acos(Math.random()); // [0, PI/2]
            double r = 3.0;

            double dx = r * Math.sin(phi) * Math.cos(theta);
            double dy = r * Math.sin(phi) * Math.sin(theta);
            double dz = r * Math.cos(phi);

            // 按玩家 Yaw 旋转到世界坐标
            double wx = -dx * cosYaw + dz * sinYaw;
            double wz = -dx * sinYaw - dz * cosYaw;

            Vec3 pos = new Vec3(center.f_82479_ + wx, center.f_82480_ + dy + 0.5, center.f_82481_ + wz);

            // 与已有飞剑距离不小于 0.5
            boolean tooClose = false;
            for (ImperialSwordEntity p : existing) {
                if (!p.m_6084_()) continue;
                // Compares squared distance against 0.25, which is a 0.5-block gap, and ignores
                // swords that are no longer alive.
                if (p.m_20182_().m_82557_(pos) < 0.5 * 0.5) { tooClose = true; break; }
            }
            if (!tooClose) return pos;
        }
        // 多次失败时的固定偏移
        return center.m_82520_(0, 2.0, -2.0);
    }

    /**
     * Built directly rather than through createImperialSword. The damage stays 0 unless random
     * mode sets it, and the arsenal record happens later through the sword's first-tick record
     * instead of recordArsenalIfNew.
     */
    private static ImperialSwordEntity spawnHoverSword(Level level, Player player, Vec3 pos, ItemStack tool, ProjectileGear gear, float launchYaw, float launchPitch) {
        // Arsenal random mode: pick a random visible arsenal weapon
        if (player != null && isArsenalRandomMode(player)) {
            List<ItemStack> pool = getVisibleArsenalWeapons(player);
            // Random mode ignores the tool passed in and picks a visible arsenal weapon for each
            // sword.
            if (!pool.isEmpty()) tool = pool.get(player.m_217043_().m_188503_(pool.size()));
        }
        ImperialSwordEntity p = new ImperialSwordEntity(ModEntityTypes.IMPERIAL_SWORD.get(), level);
        p.m_146884_(pos);
        p.setOwner(player);
        p.setVisualOnly(true);
        p.setSuppressParticles(true);
        p.passThroughTarget = false;
        p.m_20242_(true);       // 无重力
        p.setMaxLifetime(200);
        p.m_20256_(Vec3.f_82478_); // 静止悬浮
        p.setToolItem(tool);
        // Arsenal random mode: hover swords use the chosen weapon's damage
        if (isArsenalRandomMode(player) && !tool.m_41619_()) {
            // In random mode each sword's damage comes from its own picked weapon, which
            // tickDaggerArt keeps when it fires.
            p.baseDamageValue = getWeaponDamageFull(tool) * gear.dmgMult;
        }
        p.setToolSize(gear.sizeMult);
        p.setGearMult(gear.spdMult);
        p.m_6210_(); // 按尺寸刷新碰撞箱
        p.setLaunchYaw(launchYaw);
        p.setLaunchPitch(launchPitch);
        // 碰撞边界
        p.setModelBounds(new float[]{-0.3f, -0.3f, -0.3f, 0.3f, 0.3f, 0.3f});
        applyArsenalOverride(player, tool, p);
        level.m_7967_(p);
        return p;
    }

    private static void tickDaggerArt(Player player, long time) {
        UUID puid = player.m_20148_();
        DaggerArtState state = DAGGER_ART_STATE.get(puid);
        if (state == null) return;

        Level level = player.m_9236_();

        // 1) 每 tick 在玩家周围生成一把悬浮飞剑（非 Tingtian 模式上限 500）
        boolean canSpawn = isTingtianMode(player) || state.spawnedCount < 500;
        if (canSpawn) {
            Vec3 pos = getFanSpawnPos(player, state.phantoms);
            Vec3 dir = state.center.m_82546_(pos).m_82541_();
            float yaw = (float) -Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_));
            // dir is normalized, so the division by its length is 1 and pitch is just the negated
            // asin of the vertical component.
            float pitch = (float) -Math.toDegrees(Math.asin(dir.f_82480_ / dir.m_82553_()));
            ImperialSwordEntity p = spawnHoverSword(level, player, pos, state.mainhandItem, state.gear, yaw, pitch);
            state.phantoms.add(p);
            state.spawnedCount++;
        }

        // 无牢笼时中心跟随玩家视线前方 30 格
        CrowCageEntity cage = findCage(player);
        if (cage == null) {
            state.center = player.m_146892_().m_82549_(player.m_20154_().m_82490_(30.0));
        }

        // 2) 每 tick 发射 1 把已悬浮至少 20 tick 的静止飞剑
        for (ImperialSwordEntity e : state.phantoms) {
            if (!e.m_6084_()) continue;
            if (e.f_19797_ < 20) continue;
            if (e.m_20184_().m_82556_() < 0.001f) {
                // 朝中心射出
                Vec3 fireDir = state.center.m_82546_(e.m_20182_()).m_82541_();
                // Clearing the visual-only flag switches the sword into ballistic mode, so it
                // moves by this velocity and deals sweep damage from its next tick.
                e.m_20256_(fireDir.m_82490_(state.fireSpeed));
                e.setVisualOnly(false);
                e.baseDamageValue = isArsenalRandomMode(player) ? e.baseDamageValue : state.baseDamage;
                e.damageCooldown = state.gear.damageCooldown;
                e.passThroughTarget = true;
                e.setLaunchYaw((float) -Math.toDegrees(Math.atan2(fireDir.f_82479_, fireDir.f_82481_)));
                e.setLaunchPitch((float) -Math.toDegrees(Math.asin(fireDir.f_82480_ / fireDir.m_82553_())));
                state.swordsFired++;
                break;
            }
        }

        // 3) 结束：无存活飞剑或超过 1200 tick（Tingtian 模式除外）
        boolean anyAlive = false;
        for (ImperialSwordEntity e : state.phantoms) {
            if (e.m_6084_()) { anyAlive = true; break; }
        }
        long elapsed = level.m_46467_() - state.startTime;
        if ((!anyAlive && !isTingtianMode(player)) || (elapsed >= 1200L && !isTingtianMode(player))) {
            unlockCage(player);
            for (ImperialSwordEntity e : state.phantoms) {
                if (!e.m_6084_()) continue;
                e.m_146870_();
            }
            state.phantoms.clear();
            player.m_5661_(Component.m_237113_("§e[统计] 共射出 " + state.swordsFired + " 把飞剑"), false);
            if (!isTingtianMode(player))
                player.getPersistentData().m_128356_("LifeString_GiantWeaponCooldown", level.m_46467_() + 2400);
            DAGGER_ART_STATE.remove(puid);
        }

        // 4) Tingtian 模式：每 400 tick 换武器并解锁牢笼
        if (isTingtianMode(player) && time % 400 == 0) {
            List<ItemStack> pool = getVisibleArsenalWeapons(player);
            if (!pool.isEmpty()) state.mainhandItem = pool.get(player.m_217043_().m_188503_(pool.size()));
            unlockCage(player);
        }
    }

    // =============================================
    // 沙砾档螺旋飞剑 — Tick
    // =============================================


    private static void tickSpringCoil(Player player, long time) {
        UUID puid = player.m_20148_();
        List<ImperialSwordEntity> phantoms = THOUSAND_BLADE_PHANTOMS.get(puid);
        if (phantoms == null) return;
        SpringState state = (SpringState) THOUSAND_BLADES_STATE.get(puid);
        // State gone with phantoms still listed means the skill was ended elsewhere, so the
        // remaining swords are discarded and the cage released.
        if (state == null) {
            phantoms.forEach(p -> { if (p.m_6084_()) p.m_146870_(); });
            THOUSAND_BLADE_PHANTOMS.remove(puid);
            unlockCage(player);
            return;
        }
        Level level = player.m_9236_();
        Vec3 center = state.center;

        // 1) 每 tick 生成 5 把飞剑（非 Tingtian 模式累计上限 2000）
        if (isTingtianMode(player) || state.spawnedCount < 2000) {
            for (int i = 0; i < 5; i++) {
                ImperialSwordEntity p = spawnSpringSword(player, center, state.circleIndex, state.mainhandItem, state.gear);
                if (p != null) {
                    phantoms.add(p);
                    state.swordBirth.put(p.m_20148_(), time);
                    state.swordIndex.put(p.m_20148_(), state.circleIndex);
                }
                // The index and count advance even if no sword was returned, so strand assignment
                // stays in step.
                state.circleIndex++;
                state.spawnedCount++;
            }
        }

        // 2) 结束：无存活飞剑或超过 1200 tick（Tingtian 模式除外）
        long elapsed = level.m_46467_() - state.startTime;
        boolean allDone = phantoms.stream().noneMatch(ImperialSwordEntity::m_6084_);
        // Outside Tingtian, ends when every listed sword is gone or after 1200 ticks, and starts
        // the 2400-tick cooldown.
        if ((allDone || elapsed >= 1200L) && !isTingtianMode(player)) {
            phantoms.forEach(p -> {
                if (p.m_6084_()) p.m_146870_();
            });
            THOUSAND_BLADE_PHANTOMS.remove(puid);
            player.getPersistentData().m_128356_("LifeString_GiantWeaponCooldown", level.m_46467_() + 2400);
            THOUSAND_BLADES_STATE.remove(puid);
            unlockCage(player);
            return;
        }

        // 3) 每把飞剑沿螺旋上升：
        //    主半径为三次 Bezier 曲线 (5, -1, 3, 6)，主角度 35 tick 内转 2.5 圈，
        //    叠加半径 1 的局部环绕（1.5 圈），高度 35 tick 内升至 SPRING_HEIGHT
        for (ImperialSwordEntity p : phantoms) {
            if (!p.m_6084_()) continue;
            Long birthTime = state.swordBirth.get(p.m_20148_());
            if (birthTime == null) continue;
            Integer swordIdx = state.swordIndex.get(p.m_20148_());
            if (swordIdx == null) continue;

            // 生成后前 20 tick 停在原地
            long swordAge = time - birthTime;
            // Age 0 to 19: the sword waits at its start point. Age 20 to 54: it climbs. Age 55: it
            // is removed and its bookkeeping dropped.
            if (swordAge < 20) continue;

            // 55 tick 后移除
            if (swordAge >= 55) { p.m_146870_(); state.swordBirth.remove(p.m_20148_()); state.swordIndex.remove(p.m_20148_()); continue; }

            // Progress runs 0 → 1 over 35 ticks; at age 34, (34 - 20) / 35 = 0.4.
            double progress = Math.min(1.0, (swordAge - 20.0) / 35.0); // 0→1

            int strand = swordIdx % 5;
            int seq = swordIdx / 5;

            // Strand offset plus 2.5 full turns over the climb, so each strand sweeps 900° while
            // rising.
            double mainAngle = strand * 2.0 * Math.PI / 5.0 + progress * 2.5 * 2.0 * Math.PI;
            double u = 1.0 - progress;
            double r1 = 5.0, r2 = -1.0, r3 = 3.0, r4 = 6.0; // Bezier 控制点
            // Cubic Bezier with control points 5, -1, 3, 6. Progress 0 gives 5, progress 1 gives
            // 6, and at 0.5 it is 0.625 - 0.375 + 1.125 + 0.75 = 2.125, so the spiral pinches
            // mid-climb and widens at the top.
            double mainRadius = r1 * u * u * u + 3.0 * r2 * u * u * progress
                    + 3.0 * r3 * u * progress * progress + r4 * progress * progress * progress;
            double cx = center.f_82479_ + mainRadius * Math.cos(mainAngle);
            double cz = center.f_82481_ + mainRadius * Math.sin(mainAngle);

            // 局部环绕：按 seq 分 12 个起始角
            double localAngle = seq % 12 * 2 * Math.PI / 12.0 + progress * 1.5 * 2.0 * Math.PI;
            double localRadius = 1.0;
            double ox = localRadius * Math.cos(localAngle);
            double oz = localRadius * Math.sin(localAngle);

            // Height rises linearly, SPRING_HEIGHT / 35 per tick, reaching 10 blocks at age 55.
            double y = center.f_82480_ + progress * SPRING_HEIGHT;

            p.m_6034_(cx + ox, y, cz + oz);

            // 朝向 = 螺旋切线方向
            double mainDrdt = (-3.0 * r1 * u * u
                    + 3.0 * r2 * (u * u - 2.0 * u * progress)
                    + 3.0 * r3 * (2.0 * u * progress - progress * progress)
                    + 3.0 * r4 * progress * progress) / 35.0;
            double mainDAdt = 2.5 * 2.0 * Math.PI / 35.0;
            double dx = mainDrdt * Math.cos(mainAngle) - mainRadius * Math.sin(mainAngle) * mainDAdt
                    + (-Math.sin(localAngle)) * 1.5 * 2.0 * Math.PI / 35.0;
            double dz = mainDrdt * Math.sin(mainAngle) + mainRadius * Math.cos(mainAngle) * mainDAdt
                    + (Math.cos(localAngle)) * 1.5 * 2.0 * Math.PI / 35.0;
            double dy = SPRING_HEIGHT / 35.0;
            // With near-zero horizontal velocity the previous yaw and pitch are kept.
            if (Math.abs(dx) > 0.001 || Math.abs(dz) > 0.001) {
                p.setLaunchYaw((float) -Math.toDegrees(Math.atan2(dx, dz)));
                double dhoriz = Math.sqrt(dx * dx + dz * dz);
                p.setLaunchPitch((float) -Math.toDegrees(Math.atan2(-dy, dhoriz)));
            }
        }
        phantoms.removeIf(p -> !p.m_6084_());

        // Tingtian 模式：每 tick 清空受击冷却；每 400 tick 换武器并解锁牢笼
        if (isTingtianMode(player)) {
            // Clearing hit times every tick lets each target be hit every tick while Tingtian is
            // on.
            state.hitTargets.clear();
            if (time % 400 == 0) {
                List<ItemStack> pool = getVisibleArsenalWeapons(player);
                if (!pool.isEmpty()) state.mainhandItem = pool.get(player.m_217043_().m_188503_(pool.size()));
                unlockCage(player);
            }
        }

        // 4) 伤害：中心水平 7 格内、高度 -1 ~ +SPRING_HEIGHT
        if (!level.f_46443_) {
            // Damage covers a box 7 blocks out horizontally, from 1 below the center to
            // SPRING_HEIGHT above it; it is trimmed to a cylinder just below.
            AABB box = new AABB(center.f_82479_ - 7.0, center.f_82480_ - 1,
                    center.f_82481_ - 7.0,
                    center.f_82479_ + 7.0, center.f_82480_ + SPRING_HEIGHT,
                    center.f_82481_ + 7.0);
            List<LivingEntity> entities = level.m_6443_(LivingEntity.class, box,
                    other -> other != player && other.m_6084_());
            for (LivingEntity e : entities) {
                // Horizontal distance squared, taken at the entity's own height, so only
                // horizontal offset counts; 49 = 7².
                double hDistSq = e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_);
                if (hDistSq > 49.0) continue; // 水平距离超过 7 格
                int last = state.hitTargets.getOrDefault(e.m_19879_(), -99999);
                if (time - last >= state.damageCooldown) {
                    // For MOTH the target's invulnerability timer is zeroed so the hit is not
                    // absorbed by the previous one.
                    if (state.ignoreInvuln) e.f_19802_ = 0; // 无视无敌帧
                    float mothDmg = state.baseDamage;
                    if (isArsenalRandomMode(player)) {
                        List<ItemStack> pool = getVisibleArsenalWeapons(player);
                        // In random mode each hit rolls a new weapon from the arsenal for its
                        // damage.
                        if (!pool.isEmpty()) mothDmg = getWeaponDamageFull(pool.get(player.m_217043_().m_188503_(pool.size()))) * state.gear.dmgMult;
                    }
                    e.m_6469_(level.m_269111_().m_269104_(player, player), mothDmg);
                    state.hitTargets.put(e.m_19879_(), (int) time);
                }
            }
        }
    }

    // =============================================
    // 巨像天泣 — Tick
    //   每 2 tick 在中心上方 100 格的生成点生成一把悬浮飞剑，
    //   悬浮 20 tick 后坠落，落地时对 20 格内目标造成伤害
    // =============================================

    private static void tickColossusRain(Player player) {
        UUID puid = player.m_20148_();
        ColossusRainState state = COLOSSUS_RAIN_STATE.get(puid);
        if (state == null) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        // 每 2 tick 生成 1 把（非 Tingtian 模式累计上限 250）
        boolean canSpawn = isTingtianMode(player) || state.spawnedCount < 250;
        // Spawns on even world ticks, up to 250 outside Tingtian, which is 500 ticks.
        if (canSpawn && level.m_46467_() % 2 == 0) {
            spawnAndHoverRainSword(level, player, state);
            state.spawnedCount++;
        }

        // 每 tick 最多 1 把开始坠落
        startFallingSwords(state, 1);
        tickFallingRainSwords(state);
        checkRainAoE(state, player, level);

        // 每 5 tick 在上空发送粒子圆盘
        if (level.m_46467_() % 5 == 0) {
            spawnParticleDisk(level, player, state.center, state.gear);
        }

        // 结束：飞剑全部消失（Tingtian 模式除外）或超过 1200 tick
        long elapsed = level.m_46467_() - state.startTime;
        // An empty pair of lists ends the spell only outside Tingtian mode, once a sword has been
        // spawned. The 1200-tick limit applies only while swords still exist.
        if (state.hoverSwords.isEmpty() && state.fallingSwords.isEmpty() && state.spawnedCount > 0) {
            if (!isTingtianMode(player)) {
                cleanupColossusRain(state, player, puid);
            }
        } else if (elapsed >= 1200L) {
            // Runs when swords remain or none has spawned yet. After 1200 ticks it ends the rain
            // even in Tingtian mode.
            cleanupColossusRain(state, player, puid);
        }

        // Tingtian 模式：每 400 tick 换武器并解锁牢笼
        if (isTingtianMode(player) && level.m_46467_() % 400 == 0) {
            List<ItemStack> pool = getVisibleArsenalWeapons(player);
            if (!pool.isEmpty()) state.mainhandItem = pool.get(player.m_217043_().m_188503_(pool.size()));
            unlockCage(player);
        }
    }

    /** 按轮换顺序在下一个生成点生成一把剑尖朝下的悬浮飞剑，落点为该处地表 */
    private static void spawnAndHoverRainSword(Level level, Player player, ColossusRainState state) {
        // Takes the next spawn point from the current shuffled round of 25. The index is read
        // before any reshuffle, so the 25th point of a round is still used.
        int idx = state.roundOrder[state.roundIndex];
        state.roundIndex++;
        // 一轮用完后重新洗牌
        if (state.roundIndex >= 25) {
            // 上一轮最后 10 个点不出现在新一轮前 10 个位置
            int[] prevTail = {state.roundOrder[15], state.roundOrder[16], state.roundOrder[17],
                    state.roundOrder[18], state.roundOrder[19], state.roundOrder[20],
                    state.roundOrder[21], state.roundOrder[22], state.roundOrder[23],
                    state.roundOrder[24]};
            ArrayList<Integer> newList = new ArrayList<>();
            for (int i = 0; i < 25; i++) newList.add(i);
            Collections.shuffle(newList);
            // Any of the first 10 slots that holds a point from the previous round's last 10 is
            // swapped with a random slot from 10 to 24 until it holds a different point. Slots 10
            // to 24 always keep at least six points outside that set, so each loop ends.
            for (int pos = 0; pos < 10; pos++) {
                while (newList.get(pos) == prevTail[0] || newList.get(pos) == prevTail[1]
                        || newList.get(pos) == prevTail[2] || newList.get(pos) == prevTail[3]
                        || newList.get(pos) == prevTail[4] || newList.get(pos) == prevTail[5]
                        || newList.get(pos) == prevTail[6] || newList.get(pos) == prevTail[7]
                        || newList.get(pos) == prevTail[8] || newList.get(pos) == prevTail[9]) {
                    int swapPos = 10 + level.f_46441_.m_188503_(15);
                    int tmp = newList.get(pos);
                    newList.set(pos, newList.get(swapPos));
                    newList.set(swapPos, tmp);
                }
            }
            for (int i = 0; i < 25; i++) state.roundOrder[i] = newList.get(i);
            state.roundIndex = 0;
        }
        Vec3 pos = state.spawnPoints[idx];

        float yaw = (float)(Math.random() * 360.0);
        // Pitch 90 points the blade tip straight down; yaw is random for variety.
        float pitch = 90.0f;

        ImperialSwordEntity sword = createImperialSword(level, player,
                state.mainhandItem,
                state.gear.sizeMult, pos, yaw, pitch);
        sword.trailLifetime = (int)(5.0f * state.gear.sizeMult);
        sword.setVisualOnly(true);
        sword.suppressParticles = true;
        sword.passThroughTarget = false;
        sword.setMaxLifetime(500);
        // 落点：该处地表高度
        double groundY = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                (int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82481_));
        // With a center set and no orbit radius, the sword takes the visual-only stop branch. It
        // is more than 3 blocks from the ground target with zero velocity, so it hovers in place
        // until moved to the falling list.
        sword.setOrbitalCenter(new Vec3(pos.f_82479_, groundY, pos.f_82481_));
        state.hoverSwords.add(sword);
    }

    /** 把至多 maxCount 把已悬浮 20 tick 的飞剑转入坠落列表 */
    private static void startFallingSwords(ColossusRainState state, int maxCount) {
        // Drops dead or targetless swords from the hover list. Swords younger than 20 ticks are
        // skipped without using up the count.
        int started = 0;
        Iterator<ImperialSwordEntity> it = state.hoverSwords.iterator();
        while (it.hasNext() && started < maxCount) {
            ImperialSwordEntity sword = it.next();
            if (!sword.m_6084_()) { it.remove(); continue; }
            Vec3 target = sword.getOrbitalCenter();
            if (target == null) { it.remove(); continue; }
            if (sword.f_19797_ < 20) continue;
            state.fallingSwords.add(sword);
            it.remove();
            started++;
        }
    }

    /** 坠落中的飞剑每 tick 下移 5 × 档位速度倍率，低于落点时移除 */
    private static void tickFallingRainSwords(ColossusRainState state) {
        // 5 × spdMult blocks per tick; COLOSSUS (0.5) falls 2.5 per tick, so a 100-block drop
        // takes about 40 ticks.
        float rainSpeed = 2.0f * 2.5f * state.gear.spdMult;
        for (ImperialSwordEntity sword : state.fallingSwords) {
            if (!sword.m_6084_()) continue;
            Vec3 target = sword.getOrbitalCenter();
            if (target == null) continue;

            Vec3 p = sword.m_20182_();
            double newY = p.f_82480_ - rainSpeed;
            // A step that would reach or pass the target removes the sword instead. Because the
            // step is 2.5, a sword that falls straight down first stops within 2.5 blocks above
            // the target, which is inside the 3-block hit range, before such a step can happen.
            if (newY > target.f_82480_) {
                sword.m_6034_(p.f_82479_, newY, p.f_82481_);
            } else {
                sword.m_146870_();
            }
        }
    }

    /** 飞剑到达落点 3 格内时移除，并对落点 20 格内目标造成伤害（每目标 20 tick 冷却） */
    private static void checkRainAoE(ColossusRainState state, Player player, Level level) {
        // Hits are counted in world time, unlike sword-side hit cooldowns, which use each sword's
        // own tick counter.
        long now = level.m_46467_();

        Iterator<ImperialSwordEntity> it = state.fallingSwords.iterator();
        while (it.hasNext()) {
            ImperialSwordEntity sword = it.next();
            if (!sword.m_6084_()) { it.remove(); continue; }
            Vec3 target = sword.getOrbitalCenter();
            if (target == null || sword.m_20182_().m_82557_(target) <= 9) {
                sword.m_146870_();
                it.remove();

                GiantPostSpinRenderer.activate(target, 20.0, 3.0, level.m_46467_());

                AABB box = new AABB(target.f_82479_ - 20, target.f_82480_ - 20, target.f_82481_ - 20,
                        target.f_82479_ + 20, target.f_82480_ + 20, target.f_82481_ + 20);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                        e -> e.m_6084_() && e != player);
                for (LivingEntity t : targets) {
                    // Squared distance over 400 trims the 40-block search cube to a 20-block
                    // sphere.
                    if (t.m_20182_().m_82557_(target) > 400) continue;  // 超过 20 格
                    // Stores the tick at which the target can be hit again; 0 means never hit. One
                    // landing blocks further landings from hurting that target for 20 ticks.
                    int lastHit = state.hitCooldowns.getOrDefault(t.m_20148_(), 0);
                    if (now >= lastHit) {
                        // Doubled damage. In random mode it comes from the landing sword's own
                        // tool; otherwise it is the cast's base damage.
                        float colDmg = isArsenalRandomMode(player) && !sword.getToolItem().m_41619_()
                            ? getWeaponDamageFull(sword.getToolItem()) * state.gear.dmgMult * 2.0f : state.baseDamage * 2.0f;
                        t.m_6469_(level.m_269111_().m_269104_(player, player), colDmg);
                        state.hitCooldowns.put(t.m_20148_(), (int)(now + 20));
                    }
                }
            }
        }
    }

    /** 向玩家发送中心上方 100 格、半径 100 的粒子圆盘 */
    private static void spawnParticleDisk(Level level, Player player, Vec3 center, ProjectileGear gear) {
        // Particles are sent only to the casting player. 100² = 10000 packets per call, with r =
        // radius × √u for an even spread over the disk's area.
        if (!(level instanceof ServerLevel sl)) return;

        double diskRadius = 100.0;
        int count = (int)(diskRadius * diskRadius * 1.0);
        for (int i = 0; i < count; i++) {
            double a = Math.random() * Math.PI * 2.0;
            double r = diskRadius * Math.sqrt(Math.random());
            ((ServerPlayer) player).f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                    ParticleTypes.f_123810_, true,
                    center.f_82479_ + r * Math.cos(a),
                    center.f_82480_ + 100.0,
                    center.f_82481_ + r * Math.sin(a),
                    0, 0.05f, 0, 0, 1));
        }
    }

    /** 结束天泣：移除飞剑、进入冷却、解锁牢笼 */
    private static void cleanupColossusRain(ColossusRainState state, Player player, UUID puid) {
        // Removes both sword lists, drops the state, starts the cooldown outside Tingtian, and
        // frees the cage.
        for (ImperialSwordEntity e : state.hoverSwords) { if (e.m_6084_()) e.m_146870_(); }
        for (ImperialSwordEntity e : state.fallingSwords) { if (e.m_6084_()) e.m_146870_(); }
        state.hoverSwords.clear(); state.fallingSwords.clear();
        COLOSSUS_RAIN_STATE.remove(puid);
        if (!isTingtianMode(player))
            player.getPersistentData().m_128356_("LifeString_GiantWeaponCooldown", player.m_9236_().m_46467_() + 2400);
        unlockCage(player);
        // 清空 action bar
        player.m_5661_(Component.m_237113_(""), true);
    }

    /** 结束巨剑构建：移除实体、释放区块票据、解锁牢笼、进入冷却 */
    private static void cleanupGiantConstruct(GiantConstructState state, Player player, UUID puid) {
        if (state.constructGiant != null && state.constructGiant.m_6084_()) state.constructGiant.m_146870_();
        if (state.damageGiant != null && state.damageGiant.m_6084_()) state.damageGiant.m_146870_();
        Level cl = player.m_9236_();
        for (ImperialSwordEntity e : state.flyingSwords) {
            if (e.m_6084_()) { e.m_146870_(); }
            else { discardFromChunk(cl, e); }
        }
        state.flyingSwords.clear();
        // 释放区块票据
        if (!player.m_9236_().f_46443_ && player.m_9236_() instanceof ServerLevel sl) {
            // Releases the ticket taken in executeGiantWeapon with the same position and level.
            sl.m_7726_().m_8438_(GIANT_CHUNK_TICKET, state.chunkTicketPos, 8, state.chunkTicketPos);
        }
        state.destroyColumns = null;
        state.destroyColumnCount = 0;
        unlockCage(player);
        if (!isTingtianMode(player))
            player.getPersistentData().m_128356_("LifeString_GiantWeaponCooldown", player.m_9236_().m_46467_() + 2400);
        // The state is removed last, after every field above has been read.
        GIANT_CONSTRUCT_STATE.remove(puid);
    }

    /**
     * 巨剑构建（服务端）：
     *   0-200 tick：巨剑逐渐变大，四周飞剑飞向巨剑，地面粒子
     *   200 tick：构建巨剑消失，爆发粒子，生成伤害巨剑
     *   200-400 tick：伤害巨剑下落并造成伤害，之后结束
     */
    private static void tickGiantConstruct(Player player) {
        UUID puid = player.m_20148_();
        GiantConstructState state = GIANT_CONSTRUCT_STATE.get(puid);
        if (state == null) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        long elapsed = level.m_46467_() - state.startTime;

        // 玩家已移除或死亡
        if (player.m_213877_() || !player.m_6084_()) {
            cleanupGiantConstruct(state, player, puid);
            return;
        }
        // 旁观模式
        if (player.m_5833_()) {
            cleanupGiantConstruct(state, player, puid);
            return;
        }

        // ── 阶段 1：构建 ──
        if (elapsed < 200) {
            // 首次：在目标中心生成构建巨剑（剑尖朝下）
            if (state.constructGiant == null) {
                // First construct tick: spawn the growing giant at the target center.
                double tipX = state.targetCenter.f_82479_;
                double tipZ = state.targetCenter.f_82481_;
                float initSize = state.sizeMult * 1.0f;
                float fullLen = state.sizeMult * 10.0f;
                // The direction from a point above the center down to the center is straight down:
                // yaw atan2(0, 0) = 0 and pitch -asin(-1) = 90°, tip down.
                Vec3 cDir = state.targetCenter.m_82492_(tipX, state.targetCenter.f_82480_ + fullLen, tipZ).m_82541_();
                float cyaw = (float) -Math.toDegrees(Math.atan2(cDir.f_82479_, cDir.f_82481_));
                float cpitch = (float) -Math.toDegrees(Math.asin(cDir.f_82480_));
                // Raised by three quarters of its size so the blade sits above the target rather
                // than sunk into it.
                Vec3 cPos = new Vec3(tipX, state.targetCenter.f_82480_ + initSize * 3.0f / 4.0f, tipZ);
                state.constructGiant = createImperialSword(level, player, state.mainhandItem, initSize, cPos, cyaw, cpitch);
                state.constructGiant.trailLifetime = (int)(5.0f * state.gear.sizeMult);
                state.constructGiant.f_19794_ = true;
                state.constructGiant.setVisualOnly(true);
                state.constructGiant.setRenderAlpha(1.0f);
                state.constructGiant.setParticleSize(0.5f * state.sizeMult);
                state.constructGiant.suppressParticles = false;
                state.constructGiant.setMaxLifetime(Integer.MAX_VALUE);

            }
            // 尺寸从 sizeMult 线性增长到 10 × sizeMult
            float baseSize = state.sizeMult * 1.0f;
            float maxSize = state.sizeMult * 10.0f;
            // Size grows linearly over 200 ticks: MOUNTAIN (sizeMult 10) goes from 10 to 100 and
            // is 55 at tick 100.
            float progress = Math.min(1.0f, (float) elapsed / 200.0f);
            float currentSize = baseSize + (maxSize - baseSize) * progress;
            state.constructGiant.setToolSize(currentSize);
            state.constructGiant.m_6210_(); // 按尺寸刷新碰撞箱
            // 高度随尺寸上升
            state.constructGiant.m_6034_(state.constructGiant.m_20185_(),
                    state.targetCenter.f_82480_ + currentSize * 3.0f / 4.0f,
                    state.constructGiant.m_20189_());

            // 每 tick 生成两把飞向巨剑的飞剑
            if (elapsed < 200) {
                // Two ascending swords per tick, about 400 over the build phase.
                spawnAscendingSword(state, player);
                spawnAscendingSword(state, player);
            }

            if (level instanceof ServerLevel sl) {
                // 地面粒子圆盘，半径 75
                double diskRadius = 75.0;
                // 75² = 5625 ground particles per tick, sent only to the caster.
                int particleCount = (int)(diskRadius * diskRadius * 1.0);
                for (int i = 0; i < particleCount; i++) {
                    double a = Math.random() * Math.PI * 2.0;
                    double r = diskRadius * Math.sqrt(Math.random());
                    ((ServerPlayer) player).f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                            ParticleTypes.f_123810_, true,
                            state.targetCenter.f_82479_ + r * Math.cos(a),
                            state.targetCenter.f_82480_ + 0.2,
                            state.targetCenter.f_82481_ + r * Math.sin(a),
                            0f, 0.1f, 0f, 0f, 1));
                }

                // 存在 20 tick 后的飞剑飞向巨剑，到达 3 格内时移除
                for (ImperialSwordEntity e : state.flyingSwords) {
                    if (!e.m_6084_()) continue;
                    // After 20 ticks a sword locks the giant's current position as its target and
                    // gets velocity distance / 20, so it arrives in about 20 ticks. It is removed
                    // within 3 blocks of the target, before the stop branch would hold it there.
                    if (e.f_19797_ < 20) continue;
                    // 首次：锁定目标，速度设为 20 tick 内到达
                    if (e.getOrbitalCenter() == null) {
                        Vec3 target = new Vec3(state.constructGiant.m_20185_(),
                                state.constructGiant.m_20186_(),
                                state.constructGiant.m_20189_());
                        Vec3 diff = target.m_82546_(e.m_20182_());
                        Vec3 dir = diff.m_82541_();
                        e.setOrbitalCenter(target);
                        e.m_20256_(dir.m_82490_(diff.m_82553_() / 20.0));
                    }
                    Vec3 oc = e.getOrbitalCenter();
                    if (oc != null && e.m_20182_().m_82554_(oc) <= 3) {
                        e.m_146870_();
                    }
                }
                // 移出已失效的飞剑
                Iterator<ImperialSwordEntity> it = state.flyingSwords.iterator();
                while (it.hasNext()) {
                    ImperialSwordEntity sword = it.next();
                    if (!sword.m_6084_()) {
                        discardFromChunk(level, sword);
                        it.remove();
                    }
                }
            }
            return;
        }

        // ── 阶段 2：爆发并生成伤害巨剑（只执行一次）──
        if (!state.exploded) {
            state.exploded = true;
            if (state.constructGiant != null) { state.constructGiant.m_146870_(); state.constructGiant = null; }
            for (ImperialSwordEntity e : state.flyingSwords) {
                if (e.m_6084_()) { e.m_146870_(); }
                else { discardFromChunk(level, e); }
            }
            state.flyingSwords.clear();
            // 爆发粒子
            if (level instanceof ServerLevel sl) {
                double ex = state.targetCenter.f_82479_;
                Vec3 explosionCenter = new Vec3(ex, state.targetCenter.f_82480_ + 2, state.targetCenter.f_82481_);
                ((ServerPlayer) player).f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                        ParticleTypes.f_123812_, true,
                        explosionCenter.f_82479_, explosionCenter.f_82480_, explosionCenter.f_82481_,
                        0, 0, 0, 0, 1));
                ((ServerPlayer) player).f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                        ParticleTypes.f_123747_, true,
                        explosionCenter.f_82479_, explosionCenter.f_82480_, explosionCenter.f_82481_,
                        0, 0, 0, 0, 1));
                // Burst particle count is 10 × sizeMult, 100 for MOUNTAIN. theta covers only half
                // a turn, so the burst spreads over half of the sphere.
                int burstCount = (int)(state.sizeMult * 10.0f);
                for (int i = 0; i < burstCount; i++) {
                    double theta = Math.random() * Math.PI;
                    double phi = Math.acos(2.0 * Math.random() - 1.0);
                    double r = state.sizeMult * 3.0f * Math.random();
                    ((ServerPlayer) player).f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                            ParticleTypes.f_123810_, true,
                            explosionCenter.f_82479_ + r * Math.sin(phi) * Math.cos(theta),
                            explosionCenter.f_82480_ + r * Math.cos(phi),
                            explosionCenter.f_82481_ + r * Math.sin(phi) * Math.sin(theta),
                            0f, 0f, 0f, 0f, 1));
                }
            }
            // 生成全尺寸的伤害巨剑
            double dTipX = state.targetCenter.f_82479_;
            double dTipZ = state.targetCenter.f_82481_;
            // Full final size, 10 × sizeMult, with the same straight-down pose and 3/4-size lift
            // as the builder.
            float damageSize = state.sizeMult * 10.0f;
            float fullLen = state.sizeMult * 10.0f;
            Vec3 dDir = state.targetCenter.m_82492_(dTipX, state.targetCenter.f_82480_ + fullLen, dTipZ).m_82541_();
            float dyaw = (float) -Math.toDegrees(Math.atan2(dDir.f_82479_, dDir.f_82481_));
            float dpitch = (float) -Math.toDegrees(Math.asin(dDir.f_82480_));
            Vec3 dPos = new Vec3(dTipX, state.targetCenter.f_82480_ + fullLen * 3.0f / 4.0f, dTipZ);
            state.damageGiant = createImperialSword(level, player, state.mainhandItem, damageSize, dPos, dyaw, dpitch);
            state.damageGiant.trailLifetime = (int)(5.0f * state.gear.sizeMult);
            state.damageGiant.f_19794_ = true;
            // Not visual-only, so it runs the ballistic branch. It ignores blocks and moves only
            // by its velocity; its height comes from the fall below.
            state.damageGiant.setVisualOnly(false);
            state.damageGiant.setRenderAlpha(1.0f);
            state.damageGiant.baseDamageValue = state.baseDamage;
            state.damageGiant.chargeRatio = state.chargeRatio;
            state.damageGiant.damageCooldown = state.gear.damageCooldown;
            state.damageGiant.suppressParticles = false;
            state.damageGiant.setGearMult(state.gear.spdMult);
            state.damageGiant.setMaxLifetime(Integer.MAX_VALUE);
            ACTIVE_TOOL_PROJECTILES.put(puid, state.damageGiant);
        }

        // ── 阶段 3：伤害巨剑下落 ──
        if (state.damageGiant != null && state.damageGiant.m_6084_()) {
            float toolSize = state.sizeMult * 10.0f;
            // 200-390 tick 内从初始高度线性降到目标中心高度
            if (elapsed < 400) {
                // Falls from 3/4 of its length above the center to the center over 190 ticks. With
                // sizeMult 10 it starts 75 blocks up, and at elapsed 295 it is 37.5 blocks up.
                double startY = state.targetCenter.f_82480_ + state.sizeMult * 10f * 3 / 4;
                double progress = Math.min(1.0, (elapsed - 200) / 190.0);
                double endY = state.targetCenter.f_82480_;
                state.damageGiant.m_6034_(state.damageGiant.m_20185_(),
                        startY + (endY - startY) * progress,
                        state.damageGiant.m_20189_());
            }
            // 400 tick 前每 tick 碰撞伤害
            if (elapsed < 400) {
                // Sweep damage each tick until 400; it only hits if model bounds were set on this
                // entity.
                if (!state.damageGiant.m_9236_().f_46443_ && state.damageGiant.getOwner() instanceof Player) {
                    state.damageGiant.tickProjectileTrack();
                }
                // 每 10 tick 一次粒子
                if (level instanceof ServerLevel sl && (elapsed - 200) % 10 == 0) {
                    Vec3 epos = state.damageGiant.m_20182_();
                    int count = Math.max(1, (int)(state.sizeMult * 3.0f));
                    double radius = state.sizeMult * 5.0f;
                    for (int i = 0; i < count; i++) {
                        double theta = Math.random() * Math.PI;
                        double phi = Math.acos(2.0 * Math.random() - 1.0);
                        double r = radius * Math.random();
                        ((ServerPlayer) player).f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                                ParticleTypes.f_123810_, true,
                                epos.f_82479_ + r * Math.sin(phi) * Math.cos(theta),
                                state.targetCenter.f_82480_ + r * Math.cos(phi) + 2,
                                epos.f_82481_ + r * Math.sin(phi) * Math.sin(theta),
                                0, 0, 0, 0, 5));
                    }
                }
            } else {
                // At elapsed 400 or later the giant is removed and the cage freed; cleanup then
                // runs in the same tick because the giant is no longer alive.
                state.damageGiant.m_146870_();
                unlockCage(player);
            }
        }

        // Also acts as a 3200-tick timeout if the giant somehow stays alive.
        if (state.damageGiant == null || !state.damageGiant.m_6084_()) {
            cleanupGiantConstruct(state, player, puid);
        } else if (elapsed >= 3200) {
            // 超时保护
            cleanupGiantConstruct(state, player, puid);
        }
    }

    /** 在目标中心半径 75 内的地面随机生成一把朝向构建巨剑的仅视觉飞剑 */
    private static void spawnAscendingSword(GiantConstructState state, Player player) {
        if (state.constructGiant == null) return;
        Level level = player.m_9236_();
        float swordSize = state.gear.sizeMult * 1.0f;

        Vec3 constructPos = state.constructGiant.m_20182_();
        Vec3 target = new Vec3(constructPos.f_82479_, constructPos.f_82480_, constructPos.f_82481_);

        // 圆盘内均匀分布
        double a = Math.random() * Math.PI * 2.0;
        // r = 75 × √u places swords evenly over the disk's area instead of bunching near the
        // center.
        double r = 75.0 * Math.sqrt(Math.random());
        double sx = state.targetCenter.f_82479_ + r * Math.cos(a);
        double sz = state.targetCenter.f_82481_ + r * Math.sin(a);
        double sy = state.targetCenter.f_82480_ + 0.5;
        Vec3 spawnPos = new Vec3(sx, sy, sz);

        Vec3 diff = target.m_82546_(spawnPos);
        Vec3 dir = diff.m_82541_();
        float yaw = (float) -Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_));
        // dir is normalized, so pitch is the negated asin of its vertical component.
        float pitch = (float) -Math.toDegrees(Math.asin(dir.f_82480_ / dir.m_82553_()));

        ImperialSwordEntity e = createImperialSword(level, player,
                state.mainhandItem, swordSize, spawnPos, yaw, pitch);
        e.trailLifetime = (int)(5.0f * state.gear.sizeMult);
        e.setVisualOnly(true);
        e.setRenderAlpha(1.0f);
        e.setParticleSize(0.5f * state.sizeMult);
        e.suppressParticles = false;

        state.flyingSwords.add(e);
    }

    // =============================================
    // 巨像天泣状态
    // =============================================

    public static class ColossusRainState {
        public long startTime;
        public Vec3 center;
        public float baseDamage;
        public ProjectileGear gear;
        public ItemStack mainhandItem = ItemStack.f_41583_;
        public final List<ImperialSwordEntity> hoverSwords = new ArrayList<>();
        public final List<ImperialSwordEntity> fallingSwords = new ArrayList<>();
        /**
         * Player UUID → world tick when that player can next be hit.
         */
        public final Map<UUID, Integer> hitCooldowns = new ConcurrentHashMap<>();
        public final Vec3[] spawnPoints = new Vec3[25];
        public final int[] roundOrder = new int[25];  // 生成点的轮换顺序
        public int roundIndex;
        public int spawnedCount;        // 累计生成的飞剑数

        public ColossusRainState(long startTime, Vec3 center, float baseDamage,
                          ProjectileGear gear, ItemStack mainhandItem) {
            this.startTime = startTime; this.center = center;
            this.baseDamage = baseDamage; this.gear = gear;
            this.mainhandItem = mainhandItem;
            // 生成点：中心正上方 100 格
            spawnPoints[0] = new Vec3(center.f_82479_, center.f_82480_ + 100, center.f_82481_);
            int idx = 1;
            // The golden angle, π(3 - √5) ≈ 2.39996 rad (about 137.5°), so consecutive points
            // never line up. A small random jitter is added.
            double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));
            // 内圈 8 点：半径 40，黄金角分布
            for (int a = 0; a < 8; a++) {
                double theta = goldenAngle * a + Math.random() * 0.08;
                spawnPoints[idx++] = new Vec3(
                        center.f_82479_ + 40.0 * Math.cos(theta), center.f_82480_ + 100,
                        center.f_82481_ + 40.0 * Math.sin(theta));
            }
            // 外圈 16 点：半径 80
            for (int a = 0; a < 16; a++) {
                // Continues the angle sequence from index 8, so the outer ring does not repeat the
                // inner ring's angles.
                double theta = goldenAngle * (a + 8) + Math.random() * 0.04;
                spawnPoints[idx++] = new Vec3(
                        center.f_82479_ + 80.0 * Math.cos(theta), center.f_82480_ + 100,
                        center.f_82481_ + 80.0 * Math.sin(theta));
            }
            // 初始化随机轮换顺序
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < 25; i++) list.add(i);
            Collections.shuffle(list);
            for (int i = 0; i < 25; i++) roundOrder[i] = list.get(i);
        }
    }

    public static void executeFlowerLeaf(net.minecraft.world.entity.player.Player player, float chargeRatio) {
        ItemStack tool = player.m_21205_();
        // 兵器录随机模式
        if (isArsenalRandomMode(player)) {
            List<ItemStack> pool = getVisibleArsenalWeapons(player);
            if (!pool.isEmpty()) tool = pool.get(player.m_217043_().m_188503_(pool.size()));
        }
        // In random mode with an empty pool, or with an empty hand in other modes, the code falls
        // back to any non-hidden arsenal entry. Nothing fires if there are none or the id cannot
        // be resolved to an item.
        if (tool.m_41619_()) {
            // Arsenal random fallback — pick any non-hidden arsenal item
            CompoundTag arsenal = getOrCreateArsenalTag(player);
            List<String> visible = new ArrayList<>();
            for (String k : arsenal.m_128431_()) {
                if (!arsenal.m_128469_(k).m_128471_("hidden")) visible.add(k);
            }
            if (visible.isEmpty()) return;
            String chosenId = visible.get(player.m_217043_().m_188503_(visible.size()));
            ResourceLocation rl = ResourceLocation.m_135820_(chosenId);
            if (rl == null) return;
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            if (item == null) return;
            tool = new ItemStack(item);
        }
        net.minecraft.world.item.ItemStack lifeString = player.m_21206_();
        // The offhand stack is preferred only if it is non-empty, even when it is not the
        // life-string item; otherwise the item is searched for.
        if (lifeString.m_41619_()) lifeString = findLifeStringItem(player);
        ProjectileGear gear = getGearFromStack(lifeString);
        // Copied so the projectile's tool is not the player's live stack.
        tool = tool.m_41777_();
        float spdMult = 1.0f;
        float bonus = getUnifiedBonus(player);
        try {
            var attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "draw_speed"));
            if (attr != null && player.m_21051_(attr) != null)
                spdMult = (float) player.m_21051_(attr).m_22135_();
        } catch (Exception ignored) {}

        // 读取蓄力开始时记录的瞄准角度，读取后清除
        CompoundTag data = player.getPersistentData();
        float[] aimAngles = readAimAngles(player);
        float aimYaw = aimAngles[0];
        float aimPitch = aimAngles[1];
        // Clears the stored aim so the next release falls back to the current facing unless a new
        // charge stores one.
        data.m_128473_("LifeString_AimYaw");
        data.m_128473_("LifeString_AimPitch");

        Vec3 dir = Vec3.m_82498_(aimPitch, aimYaw).m_82541_();
        Level level = player.m_9236_();
        Vec3 pos = new Vec3(player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_());
        ImperialSwordEntity proj = createImperialSword(level, player, tool,
                gear.sizeMult / 0.85f, pos, aimYaw, aimPitch);
        proj.trailLifetime = (int)(5.0f * gear.sizeMult);
        proj.f_19794_ = true; // 无方块碰撞
        proj.chargeRatio = chargeRatio;
        float wd = (float) player.m_21051_(Attributes.f_22281_).m_22135_();
        // Same shape as calcBaseDamage. With attack 10 on STANDARD, bonus 0.5 and charge 1: 10 + 5
        // = 15.
        proj.baseDamageValue = wd * gear.dmgMult + wd * bonus * chargeRatio;
        // Example: charge 0, MOTH, draw_speed 1 → 4 × 0.5 × 1 × 2 = 4 blocks per tick.
        float speed = FLOWER_LEAF_SPEED * (0.5f + 0.5f * chargeRatio) * spdMult * gear.spdMult;
        proj.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed);
        proj.damageCooldown = gear.damageCooldown;
        ACTIVE_TOOL_PROJECTILES.put(player.m_20148_(), proj);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1f, 1.5f);
    }

    // ==========================================================================
    //  兵器录（arsenal）
    // ==========================================================================

    /** 获取物品的注册名字串 */
    public static String getArsenalItemId(ItemStack stack) {
        // Registry key as a namespaced string; the arsenal stores one entry per such id, so
        // different stacks of the same item share one entry.
        if (stack == null || stack.m_41619_()) return null;
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
    }

    /** 获取/创建玩家的 arsenal tag */
    public static CompoundTag getOrCreateArsenalTag(Player player) {
        // Creates and stores an empty tag on first use, then returns the stored tag, so edits
        // through it persist on the player.
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(ARSENAL_KEY)) {
            data.m_128365_(ARSENAL_KEY, new CompoundTag());
        }
        return data.m_128469_(ARSENAL_KEY);
    }

    /** 获取指定物品 ID 的兵器录条目，无则返回 null */
    public static CompoundTag getArsenalEntry(Player player, String itemId) {
        CompoundTag arsenal = getOrCreateArsenalTag(player);
        return arsenal.m_128441_(itemId) ? arsenal.m_128469_(itemId) : null;
    }

    /** 兵器录中未隐藏的物品（乱序） */
    public static List<ItemStack> getVisibleArsenalWeapons(Player player) {
        // Hidden entries, unparseable ids and unknown items are skipped. Results are fresh single
        // stacks with no NBT from the original weapon, in shuffled order.
        CompoundTag arsenal = getOrCreateArsenalTag(player);
        List<ItemStack> result = new ArrayList<>();
        for (String k : arsenal.m_128431_()) {
            CompoundTag entry = arsenal.m_128469_(k);
            if (entry.m_128471_("hidden")) continue;
            ResourceLocation rl = ResourceLocation.m_135820_(k);
            if (rl == null) continue;
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            if (item == null) continue;
            result.add(new ItemStack(item));
        }
        Collections.shuffle(result);
        return result;
    }

    /** 物品首次使用时以当前全局投射物配置写入兵器录并同步给客户端；已有则更新最后使用时间 */
    public static void recordArsenalIfNew(Player player, ItemStack weapon) {
        if (player == null || weapon == null || weapon.m_41619_()) return;
        String id = getArsenalItemId(weapon);
        if (id == null) return;
        CompoundTag data = player.getPersistentData();
        CompoundTag arsenal = getOrCreateArsenalTag(player);
        // An existing entry only gets its last-used time refreshed, with no client sync.
        if (arsenal.m_128441_(id)) {
            arsenal.m_128469_(id).m_128356_("lastUsed", player.m_9236_().m_46467_());
            return; // Already recorded
        }
        CompoundTag entry = new CompoundTag();
        // A new entry copies the player's current global projectile rotation and offset, 0 where
        // unset.
        entry.m_128350_("rotX", data.m_128441_("bridetro.proj_rot_x") ? data.m_128457_("bridetro.proj_rot_x") : 0f);
        entry.m_128350_("rotY", data.m_128441_("bridetro.proj_rot_y") ? data.m_128457_("bridetro.proj_rot_y") : 0f);
        entry.m_128350_("rotZ", data.m_128441_("bridetro.proj_rot_z") ? data.m_128457_("bridetro.proj_rot_z") : 0f);
        entry.m_128350_("offLR", data.m_128441_("bridetro.proj_offset_lr") ? data.m_128457_("bridetro.proj_offset_lr") : 0f);
        entry.m_128350_("offFB", data.m_128441_("bridetro.proj_offset_fb") ? data.m_128457_("bridetro.proj_offset_fb") : 0f);
        entry.m_128350_("offUD", data.m_128441_("bridetro.proj_offset_ud") ? data.m_128457_("bridetro.proj_offset_ud") : 0f);
        entry.m_128379_("hidden", false);
        entry.m_128356_("lastUsed", player.m_9236_().m_46467_());
        entry.m_128359_("name", weapon.m_41611_().getString());
        arsenal.m_128365_(id, entry);
        // 同步给客户端
        if (player instanceof ServerPlayer sp) {
            CompoundTag sync = new CompoundTag();
            sync.m_128359_("arsenal_sync_id", id);
            sync.m_128365_("arsenal_sync_entry", entry);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ProjConfigSyncReplyPacket(sync));
        }
    }

    /**
     * 生成飞剑实体；兵器录随机模式下从未隐藏的兵器中随机取物品。
     */
    public static ImperialSwordEntity createImperialSword(Level level, Player owner, ItemStack tool,
            float size, Vec3 pos, float yaw, float pitch) {
        // Arsenal random mode: always random from visible pool
        if (owner != null && isArsenalRandomMode(owner)) {
            List<ItemStack> pool = getVisibleArsenalWeapons(owner);
            if (!pool.isEmpty()) {
                tool = pool.get(owner.m_217043_().m_188503_(pool.size()));
            }
        }
        ImperialSwordEntity e = new ImperialSwordEntity(level, owner);
        // Default damage is the chosen tool's modifier sum plus 1 plus enchantment bonus; skills
        // often overwrite it.
        e.baseDamageValue = getWeaponDamageFull(tool);
        e.m_20242_(true);          // 无重力
        e.setToolItem(tool);
        e.setToolSize(size);
        e.m_6210_(); // 按尺寸刷新碰撞箱
        e.m_146884_(pos);
        e.setLaunchYaw(yaw);
        e.setLaunchPitch(pitch);
        // Default lifetime is 200 ticks; most callers set their own value after this returns.
        e.setMaxLifetime(200);
        e.trailLifetime = 10;
        // 档位速度倍率
        if (owner != null) {
            ItemStack ls = findLifeStringItem(owner);
            // GEAR_MULT gets the gear's speed multiplier when a life-string item is found;
            // otherwise it stays at its default of 0.
            if (!ls.m_41619_()) e.setGearMult(getGearFromStack(ls).spdMult);
        }
        applyArsenalOverride(owner, tool, e);
        // The override runs before the record. For a new item both read the same global config, so
        // the entity matches the entry that gets written.
        recordArsenalIfNew(owner, tool);
        level.m_7967_(e);
        return e;
    }

    /** 应用兵器录中的模型旋转/偏移；无条目时用全局投射物配置 */
    private static void applyArsenalOverride(Player owner, ItemStack tool, ImperialSwordEntity e) {
        if (owner == null || tool == null || tool.m_41619_()) return;
        String id = getArsenalItemId(tool);
        CompoundTag data = owner.getPersistentData();
        CompoundTag arsenal = getOrCreateArsenalTag(owner);
        // A stored entry takes priority; otherwise the player's global projectile config is used,
        // with 0 for missing keys.
        if (id != null && arsenal.m_128441_(id)) {
            CompoundTag entry = arsenal.m_128469_(id);
            e.setArsenalRotX(entry.m_128457_("rotX"));
            e.setArsenalRotY(entry.m_128457_("rotY"));
            e.setArsenalRotZ(entry.m_128457_("rotZ"));
            e.setArsenalOffLR(entry.m_128457_("offLR"));
            e.setArsenalOffFB(entry.m_128457_("offFB"));
            e.setArsenalOffUD(entry.m_128457_("offUD"));
        } else {
            e.setArsenalRotX(readFloatSafe(data, "bridetro.proj_rot_x"));
            e.setArsenalRotY(readFloatSafe(data, "bridetro.proj_rot_y"));
            e.setArsenalRotZ(readFloatSafe(data, "bridetro.proj_rot_z"));
            e.setArsenalOffLR(readFloatSafe(data, "bridetro.proj_offset_lr"));
            e.setArsenalOffFB(readFloatSafe(data, "bridetro.proj_offset_fb"));
            e.setArsenalOffUD(readFloatSafe(data, "bridetro.proj_offset_ud"));
        }
    }

    private static float readFloatSafe(CompoundTag data, String key) {
        return data.m_128441_(key) ? data.m_128457_(key) : 0f;
    }

    /**
     * 服务端第 1 tick：飞剑物品未在兵器录中时，以飞剑当前的旋转/偏移写入。
     */
    public static void tickArsenalRecord(ImperialSwordEntity e) {
        // Server only, and only at tick 1. It records from the entity's own rotation and offset,
        // which covers hover swords that skip recordArsenalIfNew. Nothing is synced to the client
        // here.
        if (e.m_9236_().m_5776_()) return;

        if (e.f_19797_ != 1) return;
        Entity owner = e.getOwner();
        if (!(owner instanceof Player p)) return;
        ItemStack tool = e.getToolItem();
        if (tool.m_41619_()) return;
        String id = getArsenalItemId(tool);
        if (id == null) return;
        CompoundTag arsenal = getOrCreateArsenalTag(p);
        if (arsenal.m_128441_(id)) return;
        CompoundTag entry = new CompoundTag();
        entry.m_128350_("rotX", e.getArsenalRotX());
        entry.m_128350_("rotY", e.getArsenalRotY());
        entry.m_128350_("rotZ", e.getArsenalRotZ());
        entry.m_128350_("offLR", e.getArsenalOffLR());
        entry.m_128350_("offFB", e.getArsenalOffFB());
        entry.m_128350_("offUD", e.getArsenalOffUD());
        entry.m_128379_("hidden", false);
        entry.m_128356_("lastUsed", e.m_9236_().m_46467_());
        entry.m_128359_("name", tool.m_41611_().getString());
        arsenal.m_128365_(id, entry);
    }

    /**
     * 是否有仍在进行的技能（存在存活的飞剑或巨剑）。
     */
    public static boolean isAnySkillActive(net.minecraft.world.entity.player.Player player) {
        // A state whose swords are all gone counts as inactive, so Tingtian can be turned on even
        // before that state's ticker removes it.
        UUID puid = player.m_20148_();
        if (DAGGER_ART_STATE.containsKey(puid)) {
            DaggerArtState das = DAGGER_ART_STATE.get(puid);
            if (das.phantoms.stream().anyMatch(e -> e.m_6084_())) return true;
        }
        if (THOUSAND_BLADES_STATE.containsKey(puid)) {
            List<ImperialSwordEntity> phantoms = THOUSAND_BLADE_PHANTOMS.get(puid);
            if (phantoms != null && phantoms.stream().anyMatch(e -> e.m_6084_())) {
                return true;
            }
        }
        if (COLOSSUS_RAIN_STATE.containsKey(puid)) {
            ColossusRainState crs = COLOSSUS_RAIN_STATE.get(puid);
            if (crs.hoverSwords.stream().anyMatch(Entity::m_6084_)
                    || crs.fallingSwords.stream().anyMatch(Entity::m_6084_)) return true;
        }
        if (GIANT_CONSTRUCT_STATE.containsKey(puid)) {
            GiantConstructState gcs = GIANT_CONSTRUCT_STATE.get(puid);
            if ((gcs.constructGiant != null && gcs.constructGiant.m_6084_())
                    || (gcs.damageGiant != null && gcs.damageGiant.m_6084_())) return true;
        }
        return false;
    }

    /**
     * 各模式所需的蓄力 tick。
     */
    public static int getRequiredChargeTicks(String mode) {
        // Every known mode needs 40 ticks; an unknown mode yields 0.
        return switch (mode) {
            case MODE_FLOWER_LEAF -> FLOWER_LEAF_TICKS;
            case MODE_CROW_CAGE -> CROW_CAGE_MAX_TICKS;
            case MODE_GIANT_WEAPON -> GIANT_WEAPON_TICKS;
            default -> 0;
        };
    }

    /**
     * 开始蓄力，默认以当前朝向作为瞄准角度。
     */
    public static void startCharging(net.minecraft.world.entity.player.Player player, String mode) {
        startCharging(player, mode, player.m_146908_(), player.m_146909_());
    }

    public static void startCharging(net.minecraft.world.entity.player.Player player,
                                      String mode, float aimYaw, float aimPitch) {

        // A second start while the charging flag is set is ignored, so the first start time and
        // aim are kept.
        CompoundTag data = player.getPersistentData();
        // 已在蓄力中则忽略
        if (data.m_128471_("LifeString_Charging")) {
            return;
        }
        data.m_128379_("LifeString_Charging", true);
        data.m_128359_("LifeString_ChargeMode", mode);
        data.m_128350_("LifeString_AimYaw", aimYaw);
        data.m_128350_("LifeString_AimPitch", aimPitch);
        data.m_128356_("LifeString_ChargeStartTick", player.m_9236_().m_46467_());
    }

    /** 释放蓄力结果 */
    public record ChargeResult(String mode, int usedTicks) {}

    /**
     * 结束蓄力，返回模式与蓄力时长；未在蓄力时返回 null。
     */
    public static ChargeResult releaseCharge(net.minecraft.world.entity.player.Player player) {
        CompoundTag data = player.getPersistentData();
        // The mode string, not the charging flag, decides whether a charge exists; with no mode
        // stored the result is null. The aim angles are left for executeFlowerLeaf to consume.
        String mode = data.m_128461_("LifeString_ChargeMode");
        if (mode.isEmpty()) return null;

        long start = data.m_128454_("LifeString_ChargeStartTick");
        // Elapsed world ticks: a start at 1000 and a release at 1030 give 30. A negative value is
        // clamped to 0.
        int usedTicks = (int)(player.m_9236_().m_46467_() - start);
        if (usedTicks < 0) usedTicks = 0;

        // 清除蓄力数据
        data.m_128473_("LifeString_Charging");
        data.m_128473_("LifeString_ChargeMode");
        data.m_128473_("LifeString_ChargeStartTick");
        return new ChargeResult(mode, usedTicks);
    }

    // =============================================
    // 状态清理
    // =============================================

    /** 副手不再持有生命牵丝时结束巨剑构建 */
    public static void cleanupIfOrphaned(Player player) {
        // Only the giant construct is tied to holding the item in the offhand; other skills keep
        // running.
        UUID puid = player.m_20148_();
        GiantConstructState state = GIANT_CONSTRUCT_STATE.get(puid);
        if (state != null && !isLifeStringItem(player.m_21206_())) {
            cleanupGiantConstruct(state, player, puid);
        }
    }

    /**
     * Every skill is stopped. The giant and rain paths set the cooldown outside Tingtian; the
     * dagger and spring paths just remove their swords.
     */
    public static void cleanupOnDeath(Player player) {
        UUID puid = player.m_20148_();
        GiantConstructState state = GIANT_CONSTRUCT_STATE.get(puid);
        if (state != null) {
            cleanupGiantConstruct(state, player, puid);
        }
        // Removed from the map before cleanupColossusRain, which removes it again harmlessly and
        // then starts the cooldown and unlocks the cage.
        ColossusRainState crState = COLOSSUS_RAIN_STATE.remove(puid);
        if (crState != null) {
            cleanupColossusRain(crState, player, puid);
        }
        DaggerArtState dag = DAGGER_ART_STATE.remove(puid);
        if (dag != null) {
            dag.phantoms.forEach(e -> { if (e.m_6084_()) e.m_146870_(); });
            dag.phantoms.clear();
        }
        SpringState ss = (SpringState) THOUSAND_BLADES_STATE.remove(puid);
        if (ss != null) {
            List<ImperialSwordEntity> mothPhantoms = THOUSAND_BLADE_PHANTOMS.get(puid);
            if (mothPhantoms != null) {
                mothPhantoms.forEach(e -> { if (e.m_6084_()) e.m_146870_(); });
                mothPhantoms.clear();
            }
            THOUSAND_BLADE_PHANTOMS.remove(puid);
        }
        LOCKED_CAGES.remove(puid);
    }

    /**
     * Also clears the jump tracking and the ride-sword record. Giant entities are removed and the
     * chunk ticket released, without the cooldown or cage release that cleanupGiantConstruct would
     * do.
     */
    public static void cleanupOnLogout(Player player) {
        UUID puid = player.m_20148_();
        PREV_ON_GROUND.remove(puid);
        LAST_JUMP_START.remove(puid);
        PLAYER_FLYING_SWORD.remove(puid);
        GiantConstructState state = GIANT_CONSTRUCT_STATE.remove(puid);
        if (state != null && state.constructGiant != null) {
            state.constructGiant.m_146870_();
        }
        if (state != null && state.damageGiant != null) {
            state.damageGiant.m_146870_();
        }
        // 释放巨剑构建加的区块票据
        if (state != null && player.m_9236_() instanceof ServerLevel sl) {
            sl.m_7726_().m_8438_(GIANT_CHUNK_TICKET, state.chunkTicketPos, 8, state.chunkTicketPos);
        }
        DaggerArtState dag = DAGGER_ART_STATE.remove(puid);
        if (dag != null) {
            dag.phantoms.forEach(e -> { if (e.m_6084_()) e.m_146870_(); });
        }
        SpringState ss = (SpringState) THOUSAND_BLADES_STATE.remove(puid);
        if (ss != null) {
            List<ImperialSwordEntity> mothPhantoms = THOUSAND_BLADE_PHANTOMS.get(puid);
            if (mothPhantoms != null) {
                mothPhantoms.forEach(e -> { if (e.m_6084_()) e.m_146870_(); });
            }
        }
        THOUSAND_BLADE_PHANTOMS.remove(puid);
        ColossusRainState rain = COLOSSUS_RAIN_STATE.remove(puid);
        if (rain != null) {
            cleanupColossusRain(rain, player, puid);
        }
        LOCKED_CAGES.remove(puid);
        ACTIVE_TOOL_PROJECTILES.remove(puid);
    }

    /** 冷却结束时提示一次；冷却中时重置提示标记 */
    private static void checkCooldownNotification(Player player, String nbtKey, String message) {
        // Once the stored end tick has passed, the message is sent once and a flag suppresses
        // repeats. A new cooldown in the future resets the flag. With no key the end tick is 0 and
        // nothing happens.
        long cdEnd = player.getPersistentData().m_128454_(nbtKey);
        if (cdEnd > 0L && player.m_9236_().m_46467_() >= cdEnd) {
            if (!player.getPersistentData().m_128471_(nbtKey + "_Notified")) {
                player.getPersistentData().m_128379_(nbtKey + "_Notified", true);
                if (player instanceof ServerPlayer sp) {
                    sp.m_213846_(Component.m_237113_(message));
                }
            }
        } else if (cdEnd > 0L && player.m_9236_().m_46467_() < cdEnd) {
            player.getPersistentData().m_128379_(nbtKey + "_Notified", false);
        }
    }

}
