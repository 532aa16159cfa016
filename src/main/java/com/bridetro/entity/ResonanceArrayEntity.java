/*
 * Runs a placeable array entity with seven item slots: six at the corners of a hexagon and one in
 * the centre. Player clicks are turned into a hit point, and getNearestSlot maps that point to a
 * slot. The item handler's change callback then resets progress and sends the slot contents to
 * clients. On the server, each tick serverTick grows the array in and counts down its lifetime
 * while the creator is away. It then steps a state machine: IDLE, then SYNTHESIZING, then
 * performSynthesis, which leads either to SUCCESS and a reward, or to an explosion that ejects the
 * items and returns to IDLE. The plain fields hold the server's working state, and the synced data
 * accessors mirror them so that the getters also work on the client.
 */
package com.bridetro.entity;

import com.bridetro.init.ModEntityTypes;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ResonanceArrayItemSyncPacket;
import com.bridetro.story.LegendSoulSpawner;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.ResonanceSynthesisManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public class ResonanceArrayEntity extends Entity {
    /**
     * Synced copies of the working fields below. The getters read only these, so any change to a
     * field must also be pushed with m_135381_ or clients will not see it.
     */
    private static final EntityDataAccessor<Integer> SYNTHESIS_PROGRESS =
            SynchedEntityData.m_135353_(ResonanceArrayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_SYNTHESIZING =
            SynchedEntityData.m_135353_(ResonanceArrayEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(ResonanceArrayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> ROTATION_ANGLE =
            SynchedEntityData.m_135353_(ResonanceArrayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SYNTHESIS_STATE =
            SynchedEntityData.m_135353_(ResonanceArrayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> SYNTHESIS_SUCCESS =
            SynchedEntityData.m_135353_(ResonanceArrayEntity.class, EntityDataSerializers.f_135035_);

    /**
     * performSynthesis sets STATE_FAILED, but explodeAndReturnItems switches back to STATE_IDLE in
     * the same call, so serverTick never sees FAILED and has no branch for it.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SYNTHESIZING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Slots 0 to 5 are the hexagon corners and slot 6 is the centre; the three constants below fix
     * that layout.
     */
    private final ItemStackHandler itemHandler = createHandler();
    private int synthesisProgress = 0;
    private boolean isSynthesizing = false;
    /**
     * Counts up to MAX_SPAWN_TIME while the scale eases in, and is never reset afterwards.
     */
    private int spawnTimer = 0;
    private int rotationAngle = 0;
    private int synthesisState = STATE_IDLE;
    private boolean synthesisSuccess = false;
    private int successTimer = 0;
    /**
     * Set when a synthesis succeeds, so that spawnFlyingItem can build the artifact 40 ticks
     * later; it is also saved to NBT.
     */
    private String lastArtifactId = "";
    /**
     * The last player to insert an item, who receives the artifact. It is not saved, so after a
     * reload the reward falls back to the first player in the level.
     */
    private UUID crafterUUID = null;

    /**
     * Ticks of scale easing after spawn.
     */
    private static final int MAX_SPAWN_TIME = 60;
    /**
     * Ticks that SYNTHESIZING runs before performSynthesis is called.
     */
    private static final int SYNTHESIS_DURATION = 100;
    public static final int SYNTHESIS_DURATION_TICKS = SYNTHESIS_DURATION;
    private static final int LEGEND_SLOTS = 6;
    private static final int DUST_SLOT = 6;
    private static final int TOTAL_SLOTS = 7;
    /**
     * Counted in ticks: maxLifeTimer rises by 20 at each check, once every 20 ticks, so 6000 is
     * the 300 seconds (5 minutes) that remaining reports at the start.
     */
    private static final int LEGEND_SUMMON_LIFETIME = 6000;

    /**
     * Non-empty while a legend summon is pending. While it is set, the lifetime countdown pauses,
     * reclaiming is refused, the recipe check is skipped, and the array is discarded after
     * success.
     */
    private String lastLegendSummonId = "";
    /**
     * The owner tracked for the lifetime countdown and for legend summons; unlike crafterUUID, it
     * is saved to NBT.
     */
    private UUID creatorUUID = null;
    /**
     * Ticks accumulated while the creator is absent or out of range. It goes back to 0 whenever
     * the creator is found within range.
     */
    private int maxLifeTimer = 0;

    public ResonanceArrayEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Passes the given coordinates with y raised by 0.3.
     */
    public ResonanceArrayEntity(Level level, double x, double y, double z) {
        super(ModEntityTypes.RESONANCE_ARRAY.get(), level);
        this.m_6034_(x, y + 0.3, z);
    }

    /**
     * Every change to any slot, including extractions made by this class itself, resets synthesis
     * progress and broadcasts all seven slots to clients.
     */
    private ItemStackHandler createHandler() {
        return new ItemStackHandler(TOTAL_SLOTS) {
            @Override
            protected void onContentsChanged(int slot) {
                ResonanceArrayEntity.this.updateSynthesisState();
                ResonanceArrayEntity.this.syncItemsToClient();
            }
        };
    }

    /**
     * Scale starts at 0 so that the easing in serverTick grows the array into view.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SYNTHESIS_PROGRESS, 0);
        this.f_19804_.m_135372_(IS_SYNTHESIZING, false);
        this.f_19804_.m_135372_(SCALE, 0.0f);
        this.f_19804_.m_135372_(ROTATION_ANGLE, 0);
        this.f_19804_.m_135372_(SYNTHESIS_STATE, STATE_IDLE);
        this.f_19804_.m_135372_(SYNTHESIS_SUCCESS, false);
    }

    /**
     * Returns a box reaching 7 blocks each way horizontally, from 0.5 below to 3.5 above the
     * position. It covers the outer slots, which lie up to 5.5 + 1.2 = 6.7 blocks from the centre.
     */
    @Override
    public AABB m_6921_() {
        return new AABB(this.m_20182_().f_82479_ - 7.0D, this.m_20182_().f_82480_ - 0.5D, this.m_20182_().f_82481_ - 7.0D, this.m_20182_().f_82479_ + 7.0D, this.m_20182_().f_82480_ + 3.5D, this.m_20182_().f_82481_ + 7.0D);
    }

    public ItemStackHandler getItemHandler() { return itemHandler; }
    public int getSynthesisProgress() { return this.f_19804_.m_135370_(SYNTHESIS_PROGRESS); }
    public boolean isSynthesizing() { return this.f_19804_.m_135370_(IS_SYNTHESIZING); }
    public float getScale() { return this.f_19804_.m_135370_(SCALE); }
    public int getRotationAngle() { return this.f_19804_.m_135370_(ROTATION_ANGLE); }
    public int getSynthesisState() { return this.f_19804_.m_135370_(SYNTHESIS_STATE); }
    public boolean getSynthesisSuccess() { return this.f_19804_.m_135370_(SYNTHESIS_SUCCESS); }
    public int getSpawnTimer() { return this.spawnTimer; }
    public void setCreatorUUID(UUID uuid) { this.creatorUUID = uuid; }

    /**
     * Arms synthesis only when all six corner slots and the centre slot hold items. Either way
     * progress drops to 0. In SYNTHESIZING, serverTick does not consult isSynthesizing, so a
     * change in the middle of a run only restarts the 100-tick count.
     */
    private void updateSynthesisState() {
        boolean hasItems = true;
        for (int i = 0; i < LEGEND_SLOTS; i++) {
            if (itemHandler.getStackInSlot(i).m_41619_()) { hasItems = false; break; }
        }
        if (hasItems && !itemHandler.getStackInSlot(DUST_SLOT).m_41619_()) {
            this.isSynthesizing = true;
            this.synthesisProgress = 0;
        } else {
            this.isSynthesizing = false;
            this.synthesisProgress = 0;
        }
        this.f_19804_.m_135381_(IS_SYNTHESIZING, isSynthesizing);
        this.f_19804_.m_135381_(SYNTHESIS_PROGRESS, synthesisProgress);
    }

    /**
     * Runs only on the server. It writes just the non-empty slots under "Item<i>" keys, so a
     * missing key means that slot is empty. The packet goes to players tracking the chunk at the
     * entity's position and names the entity by its id.
     */
    private void syncItemsToClient() {
        if (this.m_9236_().f_46443_) return;
        CompoundTag itemsTag = new CompoundTag();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                itemsTag.m_128365_("Item" + i, stack.m_41739_(new CompoundTag()));
            }
        }
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> this.m_9236_().m_46745_(this.m_20183_())), new ResonanceArrayItemSyncPacket(this.m_19879_(), itemsTag));
    }

    /**
     * Three stages run in order each tick: scale easing, a once-per-second lifetime check that can
     * discard the entity and return early, then one step of the state machine.
     */
    public static void serverTick(Level level, BlockPos pos, ResonanceArrayEntity entity) {
        if (entity.spawnTimer < MAX_SPAWN_TIME) {
            entity.spawnTimer++;
            float targetScale = 1.0f;
            float currentScale = entity.getScale();
            // Closes 10% of the gap to full size each tick: 0 becomes 0.1, then 0.19, then 0.271,
            // and after 60 ticks the scale is about 0.998. While synthesizing, the switch below
            // overwrites this value in the same tick.
            float newScale = currentScale + (targetScale - currentScale) * 0.1f;
            entity.f_19804_.m_135381_(SCALE, newScale);
        }

        // Checked only every 20th tick by f_19797_, and only while no legend summon is pending, so
        // a pending summon can never expire.
        if (entity.lastLegendSummonId.isEmpty() && entity.f_19797_ % 20 == 0) {
            boolean inRange = false;
            if (entity.creatorUUID != null) {
                Player creator = level.m_46003_(entity.creatorUUID);
                if (creator != null) {
                    // The creator counts as in range when the block distance measure between the
                    // two positions is at most 32. A missing or offline creator counts as out of
                    // range.
                    inRange = creator.m_20183_().m_123333_(entity.m_20183_()) <= 32;
                }
            }
            if (inRange) {
                entity.maxLifeTimer = 0;
            } else {
                entity.maxLifeTimer += 20;
                // For example, with maxLifeTimer at 100, remaining is (6000 - 100) / 20 = 295
                // seconds.
                int remaining = (LEGEND_SUMMON_LIFETIME - entity.maxLifeTimer) / 20;

                // Messages can only fall on multiples of 100 ticks, so remaining steps 295, 290,
                // and so on. Of these, only 240, 180, 120 and 60, and then 30, 25, 20, 15, 10 and
                // 5, produce a message; 0 is excluded.
                if (entity.maxLifeTimer % 100 == 0 && remaining > 0) {
                    if (remaining <= 30 || remaining % 60 == 0) {
                        if (entity.creatorUUID != null) {
                            Player creator = level.m_46003_(entity.creatorUUID);
                            if (creator instanceof ServerPlayer sp) {
                                sp.m_213846_(Component.m_237113_("§7法阵剩余 §e" + remaining + "§7 秒后消散"));
                            }
                        }
                    }
                }
                // On expiry the creator's task, if it is this array's, is cleared, all stored items drop, the
                // collapse effect plays, and the method returns so the discarded entity runs no
                // state machine.
                if (entity.maxLifeTimer >= LEGEND_SUMMON_LIFETIME) {
                    if (entity.creatorUUID != null) {
                        Player creator = level.m_46003_(entity.creatorUUID);
                        if (creator instanceof ServerPlayer sp) {
                            sp.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(entity::clearIfOwnTask);
                            sp.m_213846_(Component.m_237113_("§c共鸣法阵已消散"));
                        }
                    }
                    entity.dropAllItems();
                    entity.collapseWithEffect();
                    entity.m_146870_();
                    return;
                }
            }
        }

        switch (entity.synthesisState) {
            case STATE_IDLE:
                // IDLE only moves on once updateSynthesisState has found every slot filled.
                if (entity.isSynthesizing) {
                    entity.synthesisState = STATE_SYNTHESIZING;
                    entity.synthesisProgress = 0;
                    entity.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_SYNTHESIZING);
                }
                break;
            case STATE_SYNTHESIZING:
                entity.synthesisProgress++;
                // Turns one degree per tick and wraps at 360, so a full run turns 100 degrees.
                entity.rotationAngle = (entity.rotationAngle + 1) % 360;
                entity.f_19804_.m_135381_(SYNTHESIS_PROGRESS, entity.synthesisProgress);
                entity.f_19804_.m_135381_(ROTATION_ANGLE, entity.rotationAngle);
                float progress = (float)entity.synthesisProgress / SYNTHESIS_DURATION;
                // Shrinks linearly from 1.0 to 0.1. For example, at progress 50 the ratio is 0.5
                // and the scale is 1 - 0.45 = 0.55.
                float targetScale = 1.0f - (progress * 0.9f);
                entity.f_19804_.m_135381_(SCALE, targetScale);
                if (entity.synthesisProgress >= SYNTHESIS_DURATION) entity.performSynthesis();
                break;
            case STATE_SUCCESS:
                // Holds the success state for 40 ticks before paying out the reward.
                entity.successTimer++;
                if (entity.successTimer >= 40) {
                    boolean isLegendSummon = !entity.lastLegendSummonId.isEmpty();

                    // A legend summon rewards only the creator. If the creator is not a
                    // ServerPlayer in this level, nothing is summoned, but the array is still
                    // discarded below.
                    if (isLegendSummon && entity.creatorUUID != null) {
                        Player owner = entity.m_9236_().m_46003_(entity.creatorUUID);
                        if (owner instanceof ServerPlayer serverPlayer) entity.spawnFlyingItem(serverPlayer);
                    } else {
                        // The artifact goes to the crafter if present. Otherwise it goes to the
                        // first ServerPlayer in the level's player list; if there is none, no item
                        // is spawned.
                        boolean awarded = false;
                        if (entity.crafterUUID != null) {
                            Player owner = entity.m_9236_().m_46003_(entity.crafterUUID);
                            if (owner instanceof ServerPlayer serverPlayer) { entity.spawnFlyingItem(serverPlayer); awarded = true; }
                        }
                        if (!awarded) {
                            for (Player player : entity.m_9236_().m_6907_()) {
                                if (player instanceof ServerPlayer serverPlayer) { entity.spawnFlyingItem(serverPlayer); break; }
                            }
                        }
                        entity.crafterUUID = null;
                    }

                    // isLegendSummon was captured before spawnFlyingItem cleared the id, so the
                    // summoning array is still discarded.
                    if (isLegendSummon) {
                        entity.m_146870_();
                        return;
                    }

                    entity.synthesisState = STATE_IDLE;
                    entity.synthesisProgress = 0;
                    entity.successTimer = 0;
                    // This overrides any true value that the slot extractions in performSynthesis
                    // set, so leftover items start a new cycle only after another slot change.
                    entity.isSynthesizing = false;
                    entity.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_IDLE);
                    entity.f_19804_.m_135381_(SYNTHESIS_PROGRESS, 0);
                    entity.f_19804_.m_135381_(IS_SYNTHESIZING, false);
                    entity.f_19804_.m_135381_(SCALE, 1.0f);
                }
                break;
        }
    }

    /**
     * Runs only on the server, which also keeps the ServerLevel casts in the effect methods valid.
     * A pending legend summon skips the items and the recipe entirely and always succeeds.
     */
    private void performSynthesis() {
        if (this.m_9236_().f_46443_) return;
        if (!lastLegendSummonId.isEmpty()) {
            synthesisSuccess = true;
            synthesisState = STATE_SUCCESS;
            successTimer = 0;
            this.f_19804_.m_135381_(SYNTHESIS_SUCCESS, true);
            this.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_SUCCESS);
            this.f_19804_.m_135381_(SCALE, 0.1f);
            spawnLightningBolt();
            return;
        }
        List<ItemStack> inputs = new ArrayList<>();
        // Copies are passed so that the synthesis manager works on values separate from the live
        // slots.
        for (int i = 0; i < LEGEND_SLOTS; i++) inputs.add(itemHandler.getStackInSlot(i).m_41777_());
        ItemStack dustStack = itemHandler.getStackInSlot(DUST_SLOT);

        // When the centre stack matches the block item checked here, the re-synthesis path runs
        // against the crafter's crafted artifacts; otherwise the centre stack is passed to
        // trySynthesis.
        boolean isNetheriteBlock = dustStack.m_150930_(Blocks.f_50721_.m_5456_());
        String result;

        if (isNetheriteBlock) {
            HashSet<String> craftedSet = new HashSet<>();
            // The crafted set stays empty when there is no crafter or the crafter is not found in
            // this level.
            if (crafterUUID != null) {
                Player crafter = m_9236_().m_46003_(crafterUUID);
                if (crafter != null) {
                    crafter.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> craftedSet.addAll(data.getCraftedArtifacts()));
                }
            }
            result = ResonanceSynthesisManager.tryNetheriteReSynthesis(inputs, craftedSet);
        } else {
            result = ResonanceSynthesisManager.trySynthesis(inputs, dustStack);
        }

        if (result.startsWith("artifact:")) {
            // Removes the 9-character "artifact:" prefix, so "artifact:x" yields "x".
            String artifactId = result.substring(9);
            ResonanceSynthesisManager.createArtifactItem(artifactId);
            // Consumes one item from each corner slot. Each extraction fires the handler callback,
            // which resets progress and sends another sync packet.
            for (int i = 0; i < LEGEND_SLOTS; i++) itemHandler.extractItem(i, 1, false);
            // The centre item is kept when the result is artifact_causality_ring; for every other
            // artifact one centre item is used up.
            if (!"artifact_causality_ring".equals(artifactId)) itemHandler.extractItem(DUST_SLOT, 1, false);

            synthesisSuccess = true;
            synthesisState = STATE_SUCCESS;
            successTimer = 0;
            this.f_19804_.m_135381_(SYNTHESIS_SUCCESS, true);
            this.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_SUCCESS);
            this.f_19804_.m_135381_(SCALE, 0.1f);
            lastArtifactId = artifactId;

            if (crafterUUID != null) {
                Player crafter = m_9236_().m_46003_(crafterUUID);
                if (crafter != null) {
                    // Records the artifact in the crafter's story data, which feeds the crafted
                    // set used by later re-syntheses.
                    crafter.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> data.addCraftedArtifact(artifactId));
                }
            }
            spawnLightningBolt();
        } else {
            // On failure no items are consumed; explodeAndReturnItems ejects all of them and
            // returns the array to IDLE.
            synthesisSuccess = false;
            synthesisState = STATE_FAILED;
            successTimer = 0;
            this.f_19804_.m_135381_(SYNTHESIS_SUCCESS, false);
            this.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_FAILED);
            this.f_19804_.m_135381_(SCALE, 0.1f);
            explodeAndReturnItems();
        }
    }

    /**
     * Plays the success effect 1.5 above the position: an expanding shell, radial trails, a burst,
     * and a ground ring.
     */
    private void spawnLightningBolt() {
        Vec3 center = this.m_20182_();
        double baseX = center.f_82479_;
        double baseY = center.f_82480_ + 1.5D; // 上移 1.5
        double baseZ = center.f_82481_;

        this.m_9236_().m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12090_, SoundSource.BLOCKS, 2.0F, 0.5F);

        // 1. 逐层扩大的球壳粒子
        int expandSteps = 40;
        for (int step = 0; step < expandSteps; step++) {
            // Over 40 steps the shell radius grows from 0.2 to 0.2 + 39/40 × 2.5 ≈ 2.64, and the
            // particle count grows from 40 to 40 + 58 = 98.
            double radius = 0.2 + (step / (double)expandSteps) * 2.5;
            int particleCount = 40 + (int)(step * 1.5);
            for (int i = 0; i < particleCount; i++) {
                double theta = this.f_19796_.m_188500_() * Math.PI * 2;
                // Taking acos(2u - 1) for the polar angle spreads the points evenly over the
                // sphere instead of bunching them at the poles.
                double phi = Math.acos(2 * this.f_19796_.m_188500_() - 1);
                double px = baseX + radius * Math.sin(phi) * Math.cos(theta);
                double py = baseY + radius * Math.sin(phi) * Math.sin(theta);
                double pz = baseZ + radius * Math.cos(phi);
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_175827_, px, py, pz, 2, 0.05, 0.05, 0.05, 0.03);
            }
        }

        // 2. 各方向高能子弹（激光般射出）
        int explodeParticles = 150;
        for (int i = 0; i < explodeParticles; i++) {
            double theta = this.f_19796_.m_188500_() * Math.PI * 2;
            double phi = Math.acos(2 * this.f_19796_.m_188500_() - 1);
            // Each trail takes 12 points spaced one velocity step apart, so a trail at the top
            // speed of 2.8 reaches 11 × 2.8 = 30.8 blocks. Trail points 0, 4 and 8 also get a
            // second particle type.
            double speed = 0.3 + this.f_19796_.m_188500_() * 2.5;
            double dx = Math.sin(phi) * Math.cos(theta) * speed;
            double dy = Math.sin(phi) * Math.sin(theta) * speed;
            double dz = Math.cos(phi) * speed;

            // 拖尾子弹
            for (int j = 0; j < 12; j++) {
                double px = baseX + dx * j;
                double py = baseY + dy * j;
                double pz = baseZ + dz * j;
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_175827_, px, py, pz, 3, 0.15, 0.15, 0.15, 0.05);
                if (j % 4 == 0) {
                    ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123797_, px, py, pz, 2, 0.1, 0.1, 0.1, 0.02);
                }
            }
        }

        ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123747_, baseX, baseY, baseZ, 5, 5.0D, 5.0D, 5.0D, 0.1D);

        // Sixty evenly spaced angles at a random radius of 3 to 5. With y at baseY - 1.5, the ring
        // sits at the entity's own height.
        for (int i = 0; i < 60; i++) {
            double angle = (double) i / 60 * Math.PI * 2;
            double radius = 3.0 + this.f_19796_.m_188500_() * 2.0;
            double px = baseX + Math.cos(angle) * radius;
            double pz = baseZ + Math.sin(angle) * radius;
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_175827_, px, baseY - 1.5, pz, 3, 0, 0.2, 0, 0.08);
        }
    }

    /**
     * Ejecting the items clears the slots, which already drops isSynthesizing through the
     * callback; the explicit reset below then also restores the state, progress and scale.
     */
    private void explodeAndReturnItems() {
        this.m_9236_().m_5594_(null, BlockPos.m_274446_(this.m_20182_()), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.5F, 0.5F);
        spawnExplosionParticles();
        synthesisState = STATE_IDLE;
        synthesisProgress = 0;
        successTimer = 0;
        isSynthesizing = false;
        this.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_IDLE);
        this.f_19804_.m_135381_(SYNTHESIS_PROGRESS, 0);
        this.f_19804_.m_135381_(IS_SYNTHESIZING, false);
        this.f_19804_.m_135381_(SCALE, 1.0f);
    }

    private void spawnExplosionParticles() {
        Vec3 center = this.m_20182_();
        for (int i = 0; i < 30; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double speed = 0.3 + this.f_19796_.m_188500_() * 1.0;
            double offsetX = Math.cos(angle) * speed;
            double offsetZ = Math.sin(angle) * speed;
            double offsetY = this.f_19796_.m_188500_() * 1.5;

            double motionX = offsetX * 0.1;
            double motionY = offsetY * 0.1 + 0.05;
            double motionZ = offsetZ * 0.1;

            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123746_, center.f_82479_ + offsetX, center.f_82480_ + offsetY + 0.5D, center.f_82481_ + offsetZ, 1, motionX, motionY, motionZ, 0.02D);
        }
        ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, 10, 0.5D, 0.5D, 0.5D, 0.01D);
        // Each item entity is built from a copy with zero velocity, and the slot is then emptied
        // so the items are not kept twice.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(this.m_9236_(), center.f_82479_, center.f_82480_ + 0.3D, center.f_82481_, stack.m_41777_());
                itemEntity.m_20334_(0, 0, 0);
                itemEntity.m_32010_(5);
                this.m_9236_().m_7967_(itemEntity);
                itemHandler.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Serves both kinds of reward. A pending legend summon is performed at the player's position
     * and then cleared. Otherwise the stored artifact is rebuilt and spawned above the array,
     * tagged with the player's UUID and a flag under these persistent-data keys.
     */
    private void spawnFlyingItem(ServerPlayer player) {
        if (!lastLegendSummonId.isEmpty()) {
            LegendSoulSpawner.SpawnResult result = LegendSoulSpawner.trySummonAt(player, lastLegendSummonId, player.m_20183_());
            player.m_213846_(result.message());
            lastLegendSummonId = "";
            return;
        }
        ItemStack artifactStack = ResonanceSynthesisManager.createArtifactItem(lastArtifactId);
        ItemEntity itemEntity = new ItemEntity(this.m_9236_(), this.m_20182_().f_82479_, this.m_20182_().f_82480_ + 1.0D, this.m_20182_().f_82481_, artifactStack.m_41777_());
        itemEntity.m_32010_(5);
        itemEntity.m_32061_();
        itemEntity.getPersistentData().m_128362_("TargetPlayer", player.m_20148_());
        itemEntity.getPersistentData().m_128379_("IsFlyingItem", true);
        this.m_9236_().m_7967_(itemEntity);
        this.m_9236_().m_5594_(null, BlockPos.m_274446_(this.m_20182_()), SoundEvents.f_12275_, SoundSource.BLOCKS, 0.5F, 1.5F);
    }

    /**
     * Jumps straight to SYNTHESIZING without any items, so that 100 ticks later performSynthesis
     * takes the legend path. Setting the id also pauses the lifetime countdown.
     */
    public void triggerLegendSummon(String legendId, ServerPlayer player) {
        this.lastLegendSummonId = legendId;
        this.creatorUUID = player.m_20148_();
        this.synthesisState = STATE_SYNTHESIZING;
        this.synthesisProgress = 0;
        this.f_19804_.m_135381_(SYNTHESIS_STATE, STATE_SYNTHESIZING);
        this.f_19804_.m_135381_(SYNTHESIS_PROGRESS, 0);
    }

    /**
     * Plays only the sound and 30 downward-moving particles on a circle of radius 2; the caller is
     * responsible for removing the entity.
     */
    public void collapseWithEffect() {
        if (this.m_9236_().f_46443_) return;
        Vec3 center = this.m_20182_();
        this.m_9236_().m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12404_, SoundSource.BLOCKS, 1.5F, 0.5F);
        for (int i = 0; i < 30; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double speed = 0.3 + this.f_19796_.m_188500_() * 0.5;
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123746_, center.f_82479_ + Math.cos(angle) * 2.0, center.f_82480_ + 0.5D + this.f_19796_.m_188500_(), center.f_82481_ + Math.sin(angle) * 2.0, 1, 0, -0.1, 0, 0.02D);
        }
    }

    public boolean isLegendSummonActive() { return !lastLegendSummonId.isEmpty(); }
    public void spawnSuccessItemForPlayer(ServerPlayer player) { spawnFlyingItem(player); }
    /**
     * Returns false for every damage source.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }

    /**
     * Clears the creator's task, where it is this array's, on every removal path that destroys the
     * array, including ones that already cleared it directly. An unloaded array keeps the task.
     */
    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (!this.m_9236_().f_46443_ && this.creatorUUID != null
                && this.m_146911_() != null && this.m_146911_().m_146965_()) {
            Player creator = this.m_9236_().m_46003_(this.creatorUUID);
            if (creator instanceof ServerPlayer sp) {
                sp.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(this::clearIfOwnTask);
            }
        }
    }

    /** A task belongs to the array that stands where it started. */
    private void clearIfOwnTask(PlayerStoryData data) {
        if (data.getResonanceStartPos().equals(this.m_20183_())) data.clearResonance();
    }

    /**
     * Casts a ray 5 blocks from the player's eye into this entity's box. On a miss the entity's
     * own position is used, which gives a relative point of (0, 0); that matches no slot, so the
     * click changes nothing.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20252_(1.0F);
        Vec3 targetPos = eyePos.m_82549_(lookVec.m_82490_(5.0D));
        Optional<Vec3> hitOpt = this.m_20191_().m_82371_(eyePos, targetPos);
        Vec3 hitPos = hitOpt.orElse(this.m_20182_());
        return interactWithHitVector(player, hand, hitPos);
    }

    public InteractionResult interactWithHitVector(Player player, InteractionHand hand, Vec3 hitVec) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Only horizontal distance from the centre counts; height is ignored.
        Vec3 hitPos = hitVec.m_82546_(this.m_20182_());
        double centerDist = Math.sqrt(hitPos.f_82479_ * hitPos.f_82479_ + hitPos.f_82481_ * hitPos.f_82481_);

        // Sneaking within 0.8 of the centre reclaims the array, unless a legend summon is running.
        // This clears the clicking player's task without the position check that clearIfOwnTask
        // uses.
        if (player.m_6047_()) {
            if (centerDist < 0.8D) {
                if (isLegendSummonActive()) {
                    player.m_5661_(Component.m_237113_("§c§l 法阵正在运作中，无法回收§r"), true);
                    return InteractionResult.PASS;
                }
                player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(PlayerStoryData::clearResonance);
                dropAllItems();
                this.m_146870_();
                player.m_5661_(Component.m_237113_("§6§l 共鸣法阵已收回§r"), true);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        // getNearestSlot returns -1 when the point is off every ring, and the click still reports
        // SUCCESS.
        int slot = getNearestSlot(hitPos);
        if (slot >= 0 && slot < TOTAL_SLOTS) {
            ItemStack held = player.m_21120_(hand);
            ItemStack inSlot = itemHandler.getStackInSlot(slot);
            // An empty hand takes up to 64 items from the slot. A held stack puts in exactly one
            // item, and only into an empty slot; the inserting player becomes the crafter.
            if (held.m_41619_() && !inSlot.m_41619_()) {
                ItemStack extracted = itemHandler.extractItem(slot, 64, false);
                if (!extracted.m_41619_()) { player.m_21008_(hand, extracted); updateSynthesisState(); }
            } else if (!held.m_41619_() && inSlot.m_41619_()) {
                ItemStack toInsert = held.m_41777_(); toInsert.m_41764_(1);
                ItemStack remainder = itemHandler.insertItem(slot, toInsert, false);
                if (remainder.m_41619_()) { held.m_41774_(1); this.crafterUUID = player.m_20148_(); updateSynthesisState(); }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Corner slots sit at 60-degree steps on a circle of radius 5.5, and the centre slot is at (0,
     * 0). A hit counts for a slot when its distance from that slot's own ring, of radius 0.6 for
     * corners and 1.0 for the centre, is at most 0.6. For example, a hit at (5.5, 0.9) is 0.9 from
     * slot 0, only 0.3 off its ring, so slot 0 is chosen.
     */
    private int getNearestSlot(Vec3 hitPos) {
        double[][] slotPositions = {
                {Math.cos(0), Math.sin(0)}, {Math.cos(Math.PI/3), Math.sin(Math.PI/3)},
                {Math.cos(2*Math.PI/3), Math.sin(2*Math.PI/3)}, {Math.cos(Math.PI), Math.sin(Math.PI)},
                {Math.cos(4*Math.PI/3), Math.sin(4*Math.PI/3)}, {Math.cos(5*Math.PI/3), Math.sin(5*Math.PI/3)},
                {0.0, 0.0}
        };
        double slotRadius = 5.5D;
        double centerRingRadius = 1.0D;
        double vertexRingRadius = 0.6D;
        double ringThickness = 0.6D;
        int nearest = -1;
        double minDist = Double.MAX_VALUE;
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            double slotX = slotPositions[i][0] * slotRadius;
            double slotZ = slotPositions[i][1] * slotRadius;
            double distToCenter = Math.sqrt(Math.pow(hitPos.f_82479_ - slotX, 2) + Math.pow(hitPos.f_82481_ - slotZ, 2));
            double expectedRingRadius = (i == DUST_SLOT) ? centerRingRadius : vertexRingRadius;
            double distFromRing = Math.abs(distToCenter - expectedRingRadius);
            if (distFromRing <= ringThickness && distFromRing < minDist) { minDist = distFromRing; nearest = i; }
        }
        return nearest;
    }

    /**
     * Spawns copies with a small random horizontal push but leaves the slots filled. Both callers
     * in this class discard the entity right after calling it.
     */
    public void dropAllItems() {
        if (this.m_9236_().f_46443_) return;
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(this.m_9236_(), this.m_20182_().f_82479_, this.m_20182_().f_82480_ + 0.3D, this.m_20182_().f_82481_, stack.m_41777_());
                itemEntity.m_20334_((this.f_19796_.m_188500_() - 0.5D) * 0.3D, 0.2D, (this.f_19796_.m_188500_() - 0.5D) * 0.3D);
                this.m_9236_().m_7967_(itemEntity);
            }
        }
        this.m_9236_().m_5594_(null, BlockPos.m_274446_(this.m_20182_()), SoundEvents.f_12019_, SoundSource.BLOCKS, 0.5F, 1.0F);
    }

    /**
     * Items are loaded first because setStackInSlot fires the callback, which resets progress; the
     * stored fields read afterwards then win. Keys that are absent leave their slots as they were,
     * and the creator UUID is read only when present.
     */
    @Override
    protected void m_7378_(CompoundTag compound) {
        if (compound.m_128441_("Items")) {
            CompoundTag itemsTag = compound.m_128469_("Items");
            for (int i = 0; i < TOTAL_SLOTS; i++) {
                String key = "Item" + i;
                if (itemsTag.m_128441_(key)) itemHandler.setStackInSlot(i, ItemStack.m_41712_(itemsTag.m_128469_(key)));
            }
        }
        synthesisProgress = compound.m_128451_("SynthesisProgress");
        isSynthesizing = compound.m_128471_("IsSynthesizing");
        spawnTimer = compound.m_128451_("SpawnTimer");
        synthesisState = compound.m_128451_("SynthesisState");
        lastArtifactId = compound.m_128461_("LastArtifactId");
        lastLegendSummonId = compound.m_128461_("LegendSummonId");
        maxLifeTimer = compound.m_128451_("MaxLifeTimer");
        if (compound.m_128403_("CreatorUUID")) this.creatorUUID = compound.m_128342_("CreatorUUID");

        this.f_19804_.m_135381_(SYNTHESIS_PROGRESS, synthesisProgress);
        this.f_19804_.m_135381_(IS_SYNTHESIZING, isSynthesizing);
        // Scale is restored from the saved value rather than recomputed from progress.
        this.f_19804_.m_135381_(SCALE, compound.m_128457_("Scale"));
        this.f_19804_.m_135381_(SYNTHESIS_STATE, synthesisState);
    }

    /**
     * Writes the same keys that the loader reads. crafterUUID, rotationAngle and successTimer are
     * not written.
     */
    @Override
    protected void m_7380_(CompoundTag compound) {
        CompoundTag itemsTag = new CompoundTag();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) itemsTag.m_128365_("Item" + i, stack.m_41739_(new CompoundTag()));
        }
        compound.m_128365_("Items", itemsTag);
        compound.m_128405_("SynthesisProgress", synthesisProgress);
        compound.m_128379_("IsSynthesizing", isSynthesizing);
        compound.m_128405_("SpawnTimer", spawnTimer);
        compound.m_128350_("Scale", this.f_19804_.m_135370_(SCALE));
        compound.m_128405_("SynthesisState", synthesisState);
        compound.m_128359_("LastArtifactId", lastArtifactId);
        compound.m_128359_("LegendSummonId", lastLegendSummonId);
        compound.m_128405_("MaxLifeTimer", maxLifeTimer);
        if (creatorUUID != null) compound.m_128362_("CreatorUUID", creatorUUID);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The state machine runs only on the server; clients follow it through the synced data.
        if (!this.m_9236_().f_46443_) serverTick(this.m_9236_(), this.m_20183_(), this);
    }

    @Override public boolean m_6128_() { return true; }
    @Override public boolean m_6087_() { return true; }
    /**
     * Uses Forge's spawning packet so that clients can create this entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
