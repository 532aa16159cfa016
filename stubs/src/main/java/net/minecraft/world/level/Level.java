// Stand-in for the host (Minecraft 1.20.1 / Forge): a level with its entities, blocks, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final ResourceKey<Level> f_46428_ = dimensionKey("overworld");
    public static final ResourceKey<Level> f_46429_ = dimensionKey("the_nether");
    public static final ResourceKey<Level> f_46430_ = dimensionKey("the_end");
    /**
     * Both limits hold for every dimension here, whereas in Minecraft the Nether and the End span
     * only Y 0 to 256.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, ResourceKey<Biome>> biomes = new HashMap<>();
    private ResourceKey<Biome> defaultBiome;
    private DamageSources damageSources;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    protected Level() {
        this(f_46428_, true);
    }

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.dimensionType = new DimensionType(dimension == f_46428_);
        this.defaultBiome = Biomes.f_48202_;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", path));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /**
     * Always null in this stub, even when not client-side; in Minecraft a server level returns its
     * server.
     */
    public MinecraftServer m_7654_() {
        return null;
    }

    public DamageSources m_269111_() {
        if (damageSources == null) {
            damageSources = new DamageSources();
        }
        return damageSources;
    }

    // ---- time and weather ----

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** The weather as the game's /weather sets it (clear, rain, thunder); no natural cycle changes it here. */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public void advanceTime() {
        gameTime++;
        dayTime++;
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return thundering;
    }

    public int m_46941_() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    public int m_7445_() {
        if (!dimensionType.f_223549_()) {
            return 0;
        }
        // Straight ramps over dusk (12000 to 13800) and dawn (22200 to 24000), floored at 3 in
        // rain and 5 in thunder, replace Minecraft's sun-angle formula; time 12900 gives 900 * 11
        // / 1800 = 5.
        long time = Math.floorMod(dayTime, 24000L);
        int darken;
        if (time < 12000L || time >= 24000L) {
            darken = 0;
        } else if (time < 13800L) {
            darken = (int) ((time - 12000L) * 11L / 1800L);
        } else if (time < 22200L) {
            darken = 11;
        } else {
            darken = (int) ((24000L - time) * 11L / 1800L);
        }
        if (thundering) {
            darken = Math.max(darken, 5);
        } else if (raining) {
            darken = Math.max(darken, 3);
        }
        return darken;
    }

    /**
     * Any non-air block above, glass or leaves too, hides the sky here, whereas Minecraft checks
     * for full sky light.
     */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y < MAX_Y; y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The biome is not checked, so rain counts even in deserts or snowy biomes, unlike Minecraft.
     */
    public boolean m_46758_(BlockPos pos) {
        return raining && dimensionType.f_223549_() && canSeeSky(pos);
    }

    public int m_46803_(BlockPos pos) {
        if (!dimensionType.f_223549_() || !canSeeSky(pos)) {
            return 0;
        }
        return 15 - m_7445_();
    }

    // ---- blocks ----

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_7949_());
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /**
     * Flags are ignored, neighbours are not updated and no block entity is created; returns true
     * even for an unchanged state, where Minecraft returns false.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.m_7949_();
        if (state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        BlockEntity existing = blockEntities.get(key);
        if (existing != null && existing.getBlockState().m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /**
     * Always leaves air; Minecraft leaves the fluid of the block, so water or a waterlogged block
     * becomes water.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).getFluidState();
    }

    public boolean m_46855_(AABB box) {
        int minX = (int) Math.floor(box.f_82288_);
        int maxX = (int) Math.ceil(box.f_82291_);
        int minY = (int) Math.floor(box.f_82289_);
        int maxY = (int) Math.ceil(box.f_82292_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxZ = (int) Math.ceil(box.f_82293_);
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    if (!m_6425_(new BlockPos(x, y, z)).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The heightmap type is ignored: the first non-air block from the top counts for every type,
     * and an empty column gives -64.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_7949_());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.m_58899_().m_7949_(), blockEntity);
    }

    public List<BlockEntity> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return new LevelChunk(this, new ChunkPos(pos));
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Samples 16 points per block of ray, 32 for 2 blocks, unlike Minecraft's exact block
        // traversal; a hit reports the sample point and the face opposing the ray's main axis, so
        // a mostly downward ray hits UP.
        int steps = Math.max(1, (int) Math.ceil(length * 16.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = new BlockPos((int) Math.floor(point.f_82479_), (int) Math.floor(point.f_82480_),
                    (int) Math.floor(point.f_82481_));
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            BlockState state = m_8055_(pos);
            boolean solid = context.getBlock() == ClipContext.Block.COLLIDER ? !state.m_60812_(this, pos).m_83281_()
                    : !state.m_60795_() && state.m_60734_().getFluid() == null;
            boolean fluid = context.getFluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            if (solid || fluid) {
                return new BlockHitResult(point, facing(delta.m_82490_(-1.0)), pos, false);
            }
        }
        return BlockHitResult.miss(to, facing(delta),
                new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
    }

    private static Direction facing(Vec3 v) {
        double ax = Math.abs(v.f_82479_);
        double ay = Math.abs(v.f_82480_);
        double az = Math.abs(v.f_82481_);
        if (ay >= ax && ay >= az) {
            return v.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        }
        if (ax >= az) {
            return v.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        }
        return v.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- biomes ----

    public void setBiome(BlockPos pos, ResourceKey<Biome> biome) {
        biomes.put(new BlockPos(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2), biome);
    }

    public ResourceKey<Biome> getBiomeKey(BlockPos pos) {
        ResourceKey<Biome> key = biomes.get(new BlockPos(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2));
        return key == null ? defaultBiome : key;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return Biomes.holder(getBiomeKey(pos));
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        if (entity == null || entities.contains(entity)
                || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    public Entity m_6815_(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    public Entity getEntityByUUID(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_
                && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && intersects(entity.m_20191_(), box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && intersects(entity.m_20191_(), box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    // ---- effects that a stand-in accepts and drops ----

    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
    }
}
