/*
 * Defines a story-telling mob that picks one story, shows its dialogue to one player at a time,
 * hands out a relic for the first choice made, and then fades away. State that clients must see,
 * such as visibility, the story id and the reward and choice flags, lives in synced entity data;
 * the listener, the fade countdown and the chosen index are plain fields. m_8119_ drives fading
 * and particles. m_6071_ opens the dialogue, and onStoryComplete or onDialogueClosed end it. Once
 * the reward flag is set, or no player is within 32 blocks, despawnTimer counts 60 calls down to
 * removal.
 */
package com.bridetro.entity;

import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;
import com.bridetro.item.LegendEchoItem;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.NamelessBookSyncPacket;
import com.bridetro.network.StoryDialoguePacket;
import com.bridetro.story.LegendSoulSpawner;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * 传说之灵。
 *
 * 首次交互时随机选择一个故事ID，故事数据从 StoryManager 读取。
 *
 * 可见性逻辑：
 *   - 8格内完全可见，8~14格之间逐渐淡出，更远则隐形
 *   - 领取遗物后，或32格内没有玩家时：淡出后移除实体
 */
public class LegendSpiritEntity extends Mob {
    /**
     * Synced keys read by the getters below. Visibility runs from 0 to 1, an empty story id means
     * no story has been picked yet, and the choice flag makes the reward a one-time event.
     */
    private static final EntityDataAccessor<Float> DATA_VISIBILITY =
        SynchedEntityData.m_135353_(LegendSpiritEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_IS_TELLING_STORY =
        SynchedEntityData.m_135353_(LegendSpiritEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_STORY_ID =
        SynchedEntityData.m_135353_(LegendSpiritEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_HAS_REWARDED =
        SynchedEntityData.m_135353_(LegendSpiritEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_CHOICE_MADE =
        SynchedEntityData.m_135353_(LegendSpiritEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Distance bands in blocks: full visibility up to 8, a linear fade up to 14, and a 32-block
     * box for the "no player nearby" despawn check.
     */
    private static final float VISIBLE_RANGE = 8.0f;
    private static final float FADE_RANGE = 14.0f;
    private static final int DESPAWN_RANGE = 32;

    /**
     * Player whose dialogue is open. It is used at the busy check in m_6071_ so that only this
     * player can reopen the dialogue while the telling flag is set.
     */
    private UUID interactingPlayer = null;
    private static final int FADE_TICKS = 60;
    /**
     * -1 means no fade has started. A positive value counts down from FADE_TICKS, and the entity
     * is removed when it reaches 0.
     */
    private int despawnTimer = -1;
    private UUID spawningPlayerUUID = null;
    /**
     * Starts at 0, so the first server-side pass already runs checkDespawnConditions. After that
     * the check repeats every 60 passes.
     */
    private int despawnCheckCooldown = 0;
    /**
     * Index chosen in the first completed dialogue, -1 until then. It is sent back as preChoice so
     * a reopened dialogue can show the earlier choice.
     */
    private int lastChoiceIndex = -1;

    public LegendSpiritEntity(EntityType<? extends LegendSpiritEntity> entityType, Level level) {
        super(entityType, level);
        this.m_20331_(true);
    }

    /**
     * Builds on Mob's default attribute builder and overrides three values: 999.0, 0.0 and 1.0.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 999.0)
            .m_22268_(Attributes.f_22279_, 0.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22265_();
    }

    /**
     * Visibility starts at 0, so a new spirit is invisible and eases in through updateVisibility.
     * The story id starts empty, which m_6071_ treats as "assign one now".
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VISIBILITY, 0.0f);
        this.f_19804_.m_135372_(DATA_IS_TELLING_STORY, false);
        this.f_19804_.m_135372_(DATA_STORY_ID, "");
        this.f_19804_.m_135372_(DATA_HAS_REWARDED, false);
        this.f_19804_.m_135372_(DATA_CHOICE_MADE, false);
    }

    /**
     * At priority 1 it looks at a player within 10 blocks; at priority 2 it looks around at
     * random.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 10.0F, 1.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs before the side check, so visibility easing happens wherever this method runs, not
        // only where the countdown below is handled.
        updateVisibility();

        if (!this.m_9236_().f_46443_) {
            if (despawnTimer > 0) {
                despawnTimer--;
                // progress rises as the timer falls, so the visibility written here equals
                // despawnTimer/60. For example, a timer of 30 gives progress 0.5 and visibility
                // 0.5.
                float progress = 1.0f - (float) despawnTimer / FADE_TICKS;
                this.f_19804_.m_135381_(DATA_VISIBILITY, Math.max(0.0f, 1.0f - progress));
                spawnSmokeParticles();
                // The burst and removal happen on the call that brings the timer to 0. The return
                // then skips the despawn check and the foot smoke.
                if (despawnTimer == 0) {
                    spawnSmokeBurst();
                    this.m_146870_();
                    return;
                }
            }

            // New despawn conditions are only checked while no fade is running, at most once every
            // 60 passes.
            if (despawnTimer < 0) {
                despawnCheckCooldown--;
                if (despawnCheckCooldown <= 0) {
                    despawnCheckCooldown = 60;
                    checkDespawnConditions();
                }
            }

            if (this.f_19804_.m_135370_(DATA_VISIBILITY) > 0.01f) {
                spawnFootSmoke();
            }
        }
    }

    /**
     * Each call emits two gold dust particles at random points within ±0.25 blocks horizontally
     * and 0 to 1.5 blocks up.
     */
    private void spawnSmokeParticles() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DustParticleOptions goldenDust = new DustParticleOptions(new Vector3f(1.0f, 0.843f, 0.0f), 1.0f);
            for (int i = 0; i < 2; i++) {
                double dx = (this.f_19796_.m_188500_() - 0.5) * 0.5;
                double dy = this.f_19796_.m_188500_() * 1.5;
                double dz = (this.f_19796_.m_188500_() - 0.5) * 0.5;
                serverLevel.m_8767_(goldenDust, this.m_20185_() + dx, this.m_20186_() + dy, this.m_20189_() + dz,
                    1, 0, 0.05, 0, 0);
            }
        }
    }

    /**
     * One burst of 30 gold dust particles centred one block above the feet, spread 0.3, 0.5 and
     * 0.3 on the three axes.
     */
    private void spawnSmokeBurst() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DustParticleOptions goldenDust = new DustParticleOptions(new Vector3f(1.0f, 0.843f, 0.0f), 1.0f);
            serverLevel.m_8767_(goldenDust, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                30, 0.3, 0.5, 0.3, 0);
        }
    }

    private void spawnFootSmoke() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Returns early unless nextInt(3) is 0, so roughly one call in three emits a single
            // particle within ±0.4 blocks horizontally.
            if (this.f_19796_.m_188503_(3) != 0) return;
            double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8;
            double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8;
            serverLevel.m_8767_(ParticleTypes.f_123796_, x, this.m_20186_() + 1.05, z, 1, 0, 0.02, 0, 0);
        }
    }

    /**
     * 检查消散条件。
     *
     * 每60 tick调用一次。
     */
    private void checkDespawnConditions() {
        // A spirit that is mid-dialogue never starts fading, even when it has been rewarded or no
        // players remain nearby.
        if (this.f_19804_.m_135370_(DATA_IS_TELLING_STORY)) return;
        if (this.f_19804_.m_135370_(DATA_HAS_REWARDED)) {
            despawnTimer = FADE_TICKS;
            return;
        }
        // The search box is a cube reaching 32 blocks from the block position on every axis, not a
        // sphere.
        List<Player> nearbyPlayers = this.m_9236_().m_45976_(
            Player.class, new AABB(this.m_20183_()).m_82400_(DESPAWN_RANGE));
        if (nearbyPlayers.isEmpty()) {
            despawnTimer = FADE_TICKS;
        }
    }

    /**
     * Every path eases the stored visibility 5% of the way toward a target and clamps it to 0..1.
     * For example, at 0 with a target of 1 the next value is 0.05.
     */
    private void updateVisibility() {
        // During a fade the target follows the countdown, and player distance is ignored.
        if (despawnTimer > 0) {
            float progress = 1.0f - (float) despawnTimer / FADE_TICKS;
            float targetVisibility = Math.max(0.0f, 1.0f - progress);
            float currentVisibility = this.f_19804_.m_135370_(DATA_VISIBILITY);
            float newVisibility = currentVisibility + (targetVisibility - currentVisibility) * 0.05f;
            this.f_19804_.m_135381_(DATA_VISIBILITY, Math.max(0.0f, Math.min(1.0f, newVisibility)));
            return;
        }
        List<Player> nearbyPlayers = this.m_9236_().m_45976_(
            Player.class, new AABB(this.m_20183_()).m_82400_((double) FADE_RANGE));
        // Starts one past FADE_RANGE (15), so an empty search, or a player in the box corner
        // farther than 14 blocks away, gives a target of 0.
        float closestDist = FADE_RANGE + 1.0f;
        for (Player player : nearbyPlayers) {
            float dist = this.m_20270_(player);
            if (dist < closestDist) {
                closestDist = dist;
            }
        }
        float targetVisibility;
        if (closestDist <= VISIBLE_RANGE) {
            targetVisibility = 1.0f;
        } else if (closestDist <= FADE_RANGE) {
            // Linear fade between 8 and 14 blocks. For example, a closest distance of 11 gives 1 -
            // (11 - 8) / 6 = 0.5.
            targetVisibility = 1.0f - (closestDist - VISIBLE_RANGE) / (FADE_RANGE - VISIBLE_RANGE);
        } else {
            targetVisibility = 0.0f;
        }
        float currentVisibility = this.f_19804_.m_135370_(DATA_VISIBILITY);
        float newVisibility = currentVisibility + (targetVisibility - currentVisibility) * 0.05f;
        this.f_19804_.m_135381_(DATA_VISIBILITY, Math.max(0.0f, Math.min(1.0f, newVisibility)));
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Where f_46443_ is set the call just reports success. All dialogue state is changed only
        // on the branch below.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // Once a relic has been given, every player gets the "already told" message instead of
            // the dialogue.
            if (this.f_19804_.m_135370_(DATA_HAS_REWARDED)) {
                player.m_213846_(
                    Component.m_237115_("entity.bridetro.storyteller.already_told"));
                return InteractionResult.SUCCESS;
            }
            // Another player's dialogue is open, so this player gets PASS and no message.
            if (this.f_19804_.m_135370_(DATA_IS_TELLING_STORY) && !player.m_20148_().equals(interactingPlayer)) {
                return InteractionResult.PASS;
            }
            String storyId = this.f_19804_.m_135370_(DATA_STORY_ID);
            // The story is chosen on first interaction and stored in synced data. Every later
            // interaction, from any player, reuses the same story id.
            if (storyId.isEmpty()) {
                storyId = StoryManager.getRandomStoryId(this.f_19796_);
                if (storyId == null) {
                    player.m_213846_(
                        Component.m_237115_("entity.bridetro.storyteller.no_story"));
                    return InteractionResult.SUCCESS;
                }
                this.f_19804_.m_135381_(DATA_STORY_ID, storyId);
            }
            // A stored id that StoryManager no longer resolves gives the same "no story" message,
            // and the telling flag stays unset.
            StoryData story = StoryManager.getStory(storyId);
            if (story == null) {
                player.m_213846_(
                    Component.m_237115_("entity.bridetro.storyteller.no_story"));
                return InteractionResult.SUCCESS;
            }
            this.f_19804_.m_135381_(DATA_IS_TELLING_STORY, true);
            this.interactingPlayer = player.m_20148_();
            // Before any choice, -1 is sent. After a choice, the remembered index is sent so the
            // dialogue opens with that choice.
            int preChoice = this.f_19804_.m_135370_(DATA_CHOICE_MADE) ? this.lastChoiceIndex : -1;
            // The packet goes only to the interacting player and carries this entity's id together
            // with the story data.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new StoryDialoguePacket(storyId, story, this.m_19879_(), preChoice));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Always releases the spirit for other players. The reward and completion logic then runs only
     * for the first call that arrives while the choice flag is still false.
     */
    public void onStoryComplete(ServerPlayer player, int choiceIndex) {
        this.f_19804_.m_135381_(DATA_IS_TELLING_STORY, false);
        this.interactingPlayer = null;

        if (!this.f_19804_.m_135370_(DATA_CHOICE_MADE)) {
            this.f_19804_.m_135381_(DATA_CHOICE_MADE, true);
            // The index is stored and the flag is set before validation, so an out-of-range index
            // still uses up the single choice without giving a reward.
            this.lastChoiceIndex = choiceIndex;

            String storyId = this.f_19804_.m_135370_(DATA_STORY_ID);
            StoryData story = StoryManager.getStory(storyId);
            if (story != null && choiceIndex >= 0 && choiceIndex < story.getChoices().size()) {
                StoryData.StoryChoice choice = story.getChoices().get(choiceIndex);
                String relicRegistryId = choice.relicRegistryId();
                // A choice with an empty relic id gives no relic and leaves the rewarded flag
                // false, but the block that marks the legend as completed below still runs.
                if (!relicRegistryId.isEmpty()) {
                    RegistryObject<Item> relicReg = ModRelics.getRelic(relicRegistryId);
                    if (relicReg != null) {
                        // Searches the inventory for the first echo item tied to this story. If it
                        // is a different registered item from the new relic, that slot is emptied.
                        // The loop stops at the first match either way.
                        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                            ItemStack existing = player.m_150109_().m_8020_(i);
                            if (existing.m_41720_() instanceof LegendEchoItem echoItem) {
                                if (storyId.equals(echoItem.getStoryId())) {
                                    ResourceLocation existingId = ForgeRegistries.ITEMS.getKey(existing.m_41720_());
                                    ResourceLocation newId = ForgeRegistries.ITEMS.getKey(relicReg.get());
                                    if (existingId != null && newId != null && !existingId.equals(newId)) {
                                        player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                                        player.m_213846_(
                                            Component.m_237113_("§7" + existing.m_41786_().getString()
                                                + " §7随着你的抉择一同远去……"));
                                    }
                                    break;
                                }
                            }
                        }
                        ItemStack relic = new ItemStack(relicReg.get());
                        // If the inventory cannot take the relic, the stack is passed to m_36176_
                        // instead.
                        if (!player.m_150109_().m_36054_(relic)) {
                            player.m_36176_(relic, false);
                        }
                        player.m_213846_(
                            Component.m_237110_("entity.bridetro.storyteller.reward", relic.m_41786_()));
                        // Setting this flag makes checkDespawnConditions and onDialogueClosed
                        // start the 60-step fade, and blocks any further dialogue.
                        this.f_19804_.m_135381_(DATA_HAS_REWARDED, true);
                    }
                }

                // 传说完成标记
                player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                    // Only a story the player has not completed before updates their record, gives
                    // the nameless book if needed, sends a chat line, and syncs the book to the
                    // client.
                    if (!data.isLegendCompleted(storyId)) {
                        data.completeLegend(storyId);
                        LegendSoulSpawner.giveNamelessBookIfNeeded(player);
                        player.m_213846_(Component.m_237113_("\u00a78 \u65e0\u540d\u4e66\u518c\u65b0\u589e\u4e00\u9875\u2026\u2026\u00a7r"));
                        NamelessBookSyncPacket.syncToClient(player);
                        // From 50 completed legends on, every new completion checks for a
                        // causality branch. One is added, or handed to m_36176_, only when the
                        // inventory holds none.
                        if (data.getCompletedLegends().size() >= 50) {
                            boolean hasCausalityBranch = false;
                            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                                if (player.m_150109_().m_8020_(i).m_150930_(ModItems.CAUSALITY_BRANCH.get())) {
                                    hasCausalityBranch = true; break;
                                }
                            }
                            if (!hasCausalityBranch) {
                                ItemStack branch = new ItemStack(ModItems.CAUSALITY_BRANCH.get());
                                if (!player.m_150109_().m_36054_(branch)) {
                                    player.m_36176_(branch, false);
                                }
                                player.m_213846_(Component.m_237113_("\u00a76\u00a7l \u56e0\u679c\u679d \u00a7r\u00a77\u2014\u2014 \u4e07\u7269\u5f52\u5bc2\uff0c\u4f20\u8bf4\u6c38\u7720\u3002\u00a7r"));
                            }
                        }
                    }
                });
            }
        }
    }

    public void onDialogueClosed(ServerPlayer player, boolean choiceMade) {
        this.f_19804_.m_135381_(DATA_IS_TELLING_STORY, false);
        this.interactingPlayer = null;
        // A rewarded spirit starts fading as soon as the dialogue closes, without waiting for the
        // next 60-pass despawn check.
        if (this.f_19804_.m_135370_(DATA_HAS_REWARDED)) {
            despawnTimer = FADE_TICKS;
        }
    }

    /**
     * These values come from synced data. lastChoiceIndex and the spawning player are plain fields
     * that live only on the side that set or loaded them.
     */
    public float getVisibility() { return this.f_19804_.m_135370_(DATA_VISIBILITY); }
    public boolean isTellingStory() { return this.f_19804_.m_135370_(DATA_IS_TELLING_STORY); }
    public boolean hasBeenRewarded() { return this.f_19804_.m_135370_(DATA_HAS_REWARDED); }
    public boolean isChoiceMade() { return this.f_19804_.m_135370_(DATA_CHOICE_MADE); }
    public int getLastChoiceIndex() { return lastChoiceIndex; }
    public String getStoryId() { return this.f_19804_.m_135370_(DATA_STORY_ID); }
    /**
     * Assigning a story here before the first interaction skips the random pick in m_6071_.
     */
    public void setStoryId(String storyId) { this.f_19804_.m_135381_(DATA_STORY_ID, storyId); }
    public UUID getSpawningPlayer() { return spawningPlayerUUID; }
    public void setSpawningPlayer(UUID uuid) { this.spawningPlayerUUID = uuid; }

    /**
     * These overrides return fixed values whatever the argument.
     */
    @Override
    public boolean m_6673_(DamageSource source) { return true; }
    @Override
    public boolean m_6573_(Player player) { return false; }
    @Override
    public boolean m_6094_() { return false; }
    @Override
    public boolean m_6087_() { return true; }

    /**
     * Saves all five synced values plus the countdown and the choice index, so a spirit that was
     * fading resumes its countdown after loading.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Visibility", this.f_19804_.m_135370_(DATA_VISIBILITY));
        tag.m_128379_("IsTellingStory", this.f_19804_.m_135370_(DATA_IS_TELLING_STORY));
        tag.m_128359_("StoryId", this.f_19804_.m_135370_(DATA_STORY_ID));
        tag.m_128379_("HasRewarded", this.f_19804_.m_135370_(DATA_HAS_REWARDED));
        tag.m_128379_("ChoiceMade", this.f_19804_.m_135370_(DATA_CHOICE_MADE));
        tag.m_128405_("DespawnTimer", this.despawnTimer);
        tag.m_128405_("LastChoiceIndex", this.lastChoiceIndex);
        // The key is written only when a spawning player is known; the load method checks whether
        // the key is present.
        if (spawningPlayerUUID != null) tag.m_128362_("SpawningPlayer", spawningPlayerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Each key is read only if present. A missing key keeps the default from m_8097_ or from
        // the field initialiser.
        super.m_7378_(tag);
        if (tag.m_128441_("Visibility")) this.f_19804_.m_135381_(DATA_VISIBILITY, tag.m_128457_("Visibility"));
        // interactingPlayer is not saved, so the telling flag is kept only when a listener is
        // known. A spirit saved mid-story is free for any player again after a reload.
        if (tag.m_128441_("IsTellingStory")) this.f_19804_.m_135381_(DATA_IS_TELLING_STORY, tag.m_128471_("IsTellingStory") && interactingPlayer != null);
        if (tag.m_128441_("StoryId")) this.f_19804_.m_135381_(DATA_STORY_ID, tag.m_128461_("StoryId"));
        if (tag.m_128441_("HasRewarded")) this.f_19804_.m_135381_(DATA_HAS_REWARDED, tag.m_128471_("HasRewarded"));
        if (tag.m_128441_("ChoiceMade")) this.f_19804_.m_135381_(DATA_CHOICE_MADE, tag.m_128471_("ChoiceMade"));
        // A saved positive countdown resumes fading on load. A saved -1 returns the spirit to
        // periodic despawn checks.
        if (tag.m_128441_("DespawnTimer")) this.despawnTimer = tag.m_128451_("DespawnTimer");
        if (tag.m_128441_("LastChoiceIndex")) this.lastChoiceIndex = tag.m_128451_("LastChoiceIndex");
        if (tag.m_128441_("SpawningPlayer")) spawningPlayerUUID = tag.m_128342_("SpawningPlayer");
    }

    @Override protected boolean m_8028_() { return false; }
    @Override public boolean m_8023_() { return false; }
    @Override public boolean m_21532_() { return false; }
}
