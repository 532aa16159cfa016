/*
 * Keeps a player's artifact, echo, damage-reduction and luck modifiers in step with what the
 * inventory holds, running only where f_46443_ is false. Pickup, toss, container close, login,
 * respawn and a periodic tick all lead into handleInventoryChange, which removes duplicate
 * artifacts, books and same-story echoes, then rebuilds modifiers. State lives in the player's
 * persistent tag: EquippedArtifacts and EquippedEchoes cache the last applied ID lists as
 * comma-joined strings, EchoVal_ and EchoFlag_ keys hold event-driven echo values, and countdown
 * and marker keys spread work across ticks. The clone handler carries these keys to the new player
 * entity so cached state survives.
 */
package com.bridetro.event;

import com.bridetro.BrideTro;
import com.bridetro.init.ModItems;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.item.NamelessBookItem;
import com.bridetro.story.AchievementStory;
import com.bridetro.story.AchievementStoryManager;
import com.bridetro.story.ArtifactEffects;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.ResonanceSynthesisManager;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryLookup;
import com.bridetro.story.UndyingSoulPool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 遗物物品栏效果管理器
 */
@Mod.EventBusSubscriber(modid = "bridetro")
public class InventoryChangeEvent {
    /**
     * 拾取物品
     */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }
        // The whole inventory is rescanned rather than only the picked-up stack, so nothing is
        // needed from the event except the player.
        handleInventoryChange(player);
    }

    /**
     * 丢弃物品
     */
    @SubscribeEvent
    public static void onItemDrop(ItemTossEvent event) {
        Player player = event.getPlayer();
        if (player.m_9236_().f_46443_) {
            return;
        }
        handleInventoryChange(player);
    }

    /**
     * 关闭容器时检查物品栏变化
     */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }
        // Items moved between a container and the inventory are picked up here by the same full
        // rescan.
        handleInventoryChange(player);
    }

    /**
     * 玩家克隆事件
     * 将装备状态和事件系统的 NBT 数据复制到新的玩家实体
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();
        if (newPlayer.m_9236_().f_46443_) return;

        // 保留遗物装备状态
        CompoundTag oldData = oldPlayer.getPersistentData();
        CompoundTag newData = newPlayer.getPersistentData();
        // Only keys present on the old entity are written, so a missing key stays absent on the
        // new one instead of being created with a default value.
        if (oldData.m_128441_("EquippedArtifacts")) {
            newData.m_128359_("EquippedArtifacts", oldData.m_128461_("EquippedArtifacts"));
        }
        // 保留因果论数据
        if (oldData.m_128441_("CausalityData")) {
            // CausalityData, and later bridetro.arsenal, are carried as whole compound tags, so
            // every entry nested inside moves with the parent key.
            newData.m_128365_("CausalityData", oldData.m_128469_("CausalityData").m_6426_());
        }
        // 保留重生标记
        if (oldData.m_128441_("JustRespawned")) {
            newData.m_128379_("JustRespawned", oldData.m_128471_("JustRespawned"));
        }
        // 保留回响效果装备状态
        if (oldData.m_128441_("EquippedEchoes")) {
            newData.m_128359_("EquippedEchoes", oldData.m_128461_("EquippedEchoes"));
        }
        // 保留回响数值 EchoVal_* 与事件标志 EchoFlag_*
        for (String key : oldData.m_128431_()) {
            if (key.startsWith("EchoVal_")) {
                newData.m_128347_(key, oldData.m_128459_(key));
            } else if (key.startsWith("EchoFlag_")) {
                newData.m_128379_(key, oldData.m_128471_(key));
            }
        }
        // 保留生命之弦机关状态
        if (oldData.m_128441_("LifeString_Gear")) {
            newData.m_128405_("LifeString_Gear", oldData.m_128451_("LifeString_Gear"));
        }
        if (oldData.m_128441_("LifeString_Mode")) {
            newData.m_128405_("LifeString_Mode", oldData.m_128451_("LifeString_Mode"));
        }
        if (oldData.m_128441_("LifeString_Tingtian")) {
            newData.m_128379_("LifeString_Tingtian", oldData.m_128471_("LifeString_Tingtian"));
        }
        if (oldData.m_128441_("LifeString_GiantWeaponCooldown")) {
            newData.m_128356_("LifeString_GiantWeaponCooldown", oldData.m_128454_("LifeString_GiantWeaponCooldown"));
        }
        if (oldData.m_128441_("LifeString_CrowCageCooldown")) {
            newData.m_128356_("LifeString_CrowCageCooldown", oldData.m_128454_("LifeString_CrowCageCooldown"));
        }

        // 保留武装变体
        if (oldData.m_128441_("bridetro.arsenal")) {
            newData.m_128365_("bridetro.arsenal", oldData.m_128469_("bridetro.arsenal").m_6426_());
        }

        // 保留投射物视觉校正
        String[] projKeys = {"proj_rot_x", "proj_rot_y", "proj_rot_z", "proj_offset_lr", "proj_offset_fb", "proj_offset_ud", "proj_view_compensation"};
        for (String key : projKeys) {
            // Each short name gets the bridetro. prefix before lookup, so proj_rot_x is carried
            // under bridetro.proj_rot_x, whatever the stored tag type.
            String fullKey = "bridetro." + key;
            if (oldData.m_128441_(fullKey)) {
                newData.m_128365_(fullKey, oldData.m_128423_(fullKey));
            }
        }
    }

    /**
     * 玩家登录事件：清除装备状态缓存，登录后 5 tick 再检查
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // 清除旧缓存，强制重新初始化
        player.getPersistentData().m_128473_("EquippedArtifacts");
        player.getPersistentData().m_128473_("EquippedEchoes");
        clearEchoNBT(player);
        // 延迟 5 tick 再做首次检查
        player.getPersistentData().m_128405_("LoginSyncDelay", 5);
    }

    /**
     * 玩家重生事件：标记重生，下一 tick 执行检查
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // 标记重生，在玩家 tick 时执行检查
        player.getPersistentData().m_128379_("JustRespawned", true);
    }

    /**
     * 玩家每 tick：
     * - 处理登录延迟同步
     * - 处理重生标记
     * - 每5 tick 检测潜行状态变化
     * - 每100 tick 兜底检查
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filtering to END makes each tick's work run once instead of once per phase.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        // 登录延迟同步：登录后 5 tick 再做首次 handleInventoryChange
        int loginDelay = player.getPersistentData().m_128451_("LoginSyncDelay");
        if (loginDelay > 0) {
            if (loginDelay == 1) {
                player.getPersistentData().m_128473_("LoginSyncDelay");
                handleInventoryChange(player);
            } else {
                player.getPersistentData().m_128405_("LoginSyncDelay", loginDelay - 1);
            }
            // While the countdown runs, respawn handling, sneak tracking and the periodic check
            // are all skipped for that tick.
            return;  // 登录延迟期间跳过其他检查
        }

        // 重生后首次 tick：清除旧缓存并执行检查
        if (player.getPersistentData().m_128471_("JustRespawned")) {
            player.getPersistentData().m_128473_("JustRespawned");
            // Only the artifact cache is dropped, forcing a full artifact reapply; EquippedEchoes
            // stays so the previous echo modifiers can still be found and removed by their UUIDs.
            player.getPersistentData().m_128473_("EquippedArtifacts");
            clearEchoNBT(player);
            handleInventoryChange(player);
        }

        // 每5 tick 检测潜行变化，刷新减伤显示
        if (player.f_19797_ % 5 == 0) {
            boolean isCrouching = player.m_6047_();
            boolean wasCrouching = player.getPersistentData().m_128471_("WasCrouching");
            if (isCrouching != wasCrouching) {
                player.getPersistentData().m_128379_("WasCrouching", isCrouching);
                updateDamageReductionDisplayFromInventory(player);
            }
        }

        // 每100 tick（约5秒）兜底检查，极低频
        if (player.f_19797_ % 100 == 0) {
            // Catches inventory changes no subscribed event reports; artifact attributes are
            // reapplied only when the ID set changed, while the echo and display steps rerun every
            // time.
            handleInventoryChange(player);
        }
    }

    /**
     * 处理物品栏变化，应用或移除效果
     */
    private static void handleInventoryChange(Player player) {
        if (player.m_9236_().f_46443_) {
            return;
        }

        // 遗物去重 — 同 ID 保留第一个，销毁重复的
        List<ItemStack> allArtifacts = LegendArtifactItem.findAllArtifacts(player);
        Set<String> seenArtifactIds = new HashSet<>();
        // Slots are scanned in index order and HashSet.add returns false for an ID already seen,
        // so with one artifact ID in slots 3 and 9, slot 9 is emptied; stacks whose ID is null are
        // left alone.
        for (int _i = 0; _i < player.m_150109_().m_6643_(); _i++) {
            ItemStack _stack = player.m_150109_().m_8020_(_i);
            if (_stack.m_41619_() || !(_stack.m_41720_() instanceof LegendArtifactItem)) continue;
            String _id = ArtifactEffects.getArtifactId(_stack);
            if (_id != null && !seenArtifactIds.add(_id)) {
                player.m_150109_().m_6836_(_i, ItemStack.f_41583_);
            }
        }

        // 无名书去重 — 只保留一本
        boolean hasBook = false;
        // The first NamelessBookItem stack by slot index is kept and every later one is emptied,
        // whatever its contents.
        for (int _bi = 0; _bi < player.m_150109_().m_6643_(); _bi++) {
            ItemStack _bs = player.m_150109_().m_8020_(_bi);
            if (_bs.m_41619_() || !(_bs.m_41720_() instanceof NamelessBookItem)) continue;
            if (!hasBook) {
                hasBook = true; // 第一本保留
            } else {
                player.m_150109_().m_6836_(_bi, ItemStack.f_41583_); // 多余的删除
            }
        }

        // 重新收集（去重后）
        allArtifacts = LegendArtifactItem.findAllArtifacts(player);
        if (allArtifacts.isEmpty()) {
            // 没有遗物，清除所有属性、不死灵魂耐久标签和保存的装备状态
            ArtifactEffects.clearAllArtifactAttributes(player);
            UndyingSoulPool.removeArtifactUnbreaking(player);
            player.getPersistentData().m_128473_("EquippedArtifacts");
        } else {
            // 装备发生变化时重新应用遗物属性
            List<String> currentIds = new java.util.ArrayList<>();
            for (ItemStack stack : allArtifacts) {
                String id = ArtifactEffects.getArtifactId(stack);
                if (id != null) currentIds.add(id);
            }
            // Order is ignored in the comparison, so moving an artifact between slots does not
            // trigger a reapply.
            boolean needsUpdate = checkIfNeedsUpdate(player, currentIds);
            if (needsUpdate) {
                // 检测不死灵魂进出
                String saved = player.getPersistentData().m_128461_("EquippedArtifacts");
                boolean hadUndyingSoul = false;
                boolean hasUndyingSoul = currentIds.contains("artifact_undying_soul");
                if (!saved.isEmpty()) {
                    List<String> oldIds = new java.util.ArrayList<>();
                    for (String id : saved.split(",")) if (!id.isEmpty()) oldIds.add(id);
                    hadUndyingSoul = oldIds.contains("artifact_undying_soul");
                }
                if (!hadUndyingSoul && hasUndyingSoul) {
                    UndyingSoulPool.applyDurabilityImmuneTag(player, true);  // 回算
                } else if (hadUndyingSoul && !hasUndyingSoul) {
                    UndyingSoulPool.removeArtifactUnbreaking(player);  // 清理 NBT 标签
                }

                // Clearing all artifact attributes before reapplying each current artifact means
                // removed artifacts leave nothing behind and kept ones are not applied twice.
                ArtifactEffects.clearAllArtifactAttributes(player);
                for (ItemStack stack : allArtifacts) {
                    ArtifactEffects.applyArtifactAttributes(player, stack);
                }
                // 更新保存的装备状态（逗号分隔的 ID）
                StringBuilder sb = new StringBuilder();
                // Each ID is followed by a comma, e.g. a,b, and every reader splits on commas and
                // skips empty pieces, so the trailing comma is harmless.
                for (String id : currentIds) sb.append(id).append(",");
                player.getPersistentData().m_128359_("EquippedArtifacts", sb.toString());
            }
        }

        // ── 生命之弦：将玩家数据中的档位与模式同步到物品 ──
        for (ItemStack _ls : allArtifacts) {
            // Player data is the source here: every life string stack is overwritten with the
            // player's gear and mode on each run.
            if ("artifact_life_string".equals(ArtifactEffects.getArtifactId(_ls))) {
                int savedGear = player.getPersistentData().m_128451_("LifeString_Gear");
                int savedMode = player.getPersistentData().m_128451_("LifeString_Mode");
                _ls.m_41784_().m_128405_("LifeString_Gear", savedGear);
                _ls.m_41784_().m_128405_("LifeString_Mode", savedMode);
            }
        }

        // ===== 传说回响效果系统 =====
        // ── 回响去重：同一故事线只保留一个传说回响 ──
        // 遍历整个物品栏，找到所有传说回响，按故事线分组，每组保留第一个
        java.util.Map<String, String> storyIdForEcho = new java.util.HashMap<>();
        // Only stacks whose echo ID passes isLegendEcho and has a legend story take part; the
        // first by slot index claims its story, and later ones for the same story are emptied
        // after a chat message.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            String echoId = getEchoIdFromStack(stack);
            if (echoId == null || !ResonanceSynthesisManager.isLegendEcho(echoId)) continue;
            StoryData _story = StoryLookup.findLegendStory(echoId);
            if (_story == null) continue;
            String _storyId = _story.getId();
            if (storyIdForEcho.containsKey(_storyId)) {
                // 已有同故事线的回响——删除当前多余的
                player.m_213846_(Component.m_237113_("§7你的意志已经承载了一种选择，多余的信物化作尘埃……"));
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            } else {
                storyIdForEcho.put(_storyId, echoId);
            }
        }

        // 获取上次装备的回响效果
        String savedEchoes = player.getPersistentData().m_128461_("EquippedEchoes");

        // 查找当前物品栏和副手中的所有回响
        Set<String> currentEchoes = getCurrentEchoes(player);

        // 解析保存的回响列表
        java.util.Set<String> previousEchoes = new java.util.HashSet<>();
        // Old echo modifiers are removed and all EchoVal_ and EchoFlag_ keys wiped before current
        // echoes are applied; applyEchoEffects combines into the existing value, so without the
        // wipe values would grow on every run.
        if (!savedEchoes.isEmpty()) {
            for (String id : savedEchoes.split(",")) {
                if (!id.isEmpty()) previousEchoes.add(id);
            }
        }

        // 先移除所有旧回响效果（逐条定点清理）
        for (String echoId : previousEchoes) removeEchoEffects(player, echoId);
        // 清除 EchoVal_* + EchoFlag_* NBT（值清零 + 主动事件标志）
        clearEchoNBT(player);

        // 重新应用当前回响效果（统一替换，覆盖旧值）
        for (String echoId : currentEchoes) applyEchoEffects(player, echoId);

        // 更新保存的回响列表（NBT 只存 ID）
        StringBuilder sb = new StringBuilder();
        // The saved list becomes exactly the set just applied, so the next run removes these same
        // echoes.
        for (String echoId : currentEchoes) sb.append(echoId).append(",");
        player.getPersistentData().m_128359_("EquippedEchoes", sb.toString());

        // 收集物品栏中传说回响所属的故事线
        PlayerStoryData dataProvider = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).resolve().orElse(null);
        if (dataProvider != null) {
            Set<String> storyIdsInInventory = new HashSet<>();
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                String echoId = getEchoIdFromStack(stack);
                if (echoId != null && ResonanceSynthesisManager.isLegendEcho(echoId)) {
                    StoryData _story = StoryLookup.findLegendStory(echoId);
                    if (_story != null) {
                        storyIdsInInventory.add(_story.getId());
                    }
                }
            }
        }

        // ===== 全局减伤统一计算 =====
        // 遗物+回响+潜行乘法合并为实际减伤倍率
        updateDamageReductionDisplayFromInventory(player);

        // ===== 因果枝干幸运加成 =====
        // 物品栏中持有因果枝干时幸运 +3
        boolean hasBranch = false;
        // The scan stops at the first matching stack, so the +3 depends only on presence, not on
        // how many are held.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.CAUSALITY_BRANCH.get())) {
                hasBranch = true; break;
            }
        }
        // nameUUIDFromBytes returns the same UUID for the same bytes on every call, so the
        // modifier added here can be found and removed on a later run.
        UUID branchUuid = java.util.UUID.nameUUIDFromBytes("causality_branch_luck".getBytes());
        AttributeInstance luckAttr = player.m_21051_(Attributes.f_22286_);
        if (luckAttr != null) {
            AttributeModifier existing = luckAttr.m_22111_(branchUuid);
            if (hasBranch) {
                // Adding only when absent keeps a single modifier under this UUID; when no branch
                // is held, the existing one is removed.
                if (existing == null) {
                    luckAttr.m_22125_(new AttributeModifier(branchUuid, "causality_branch_luck", 3, AttributeModifier.Operation.ADDITION));
                }
            } else {
                if (existing != null) luckAttr.m_22130_(existing);
            }
        }
    }

    // ── 减伤显示统一管理 ──
    // 单一 UUID，单一写入入口，每次调用先清再设。
    private static final java.util.UUID DAMAGE_REDUCTION_DISPLAY_UUID =
        java.util.UUID.nameUUIDFromBytes("damage_reduction_display".getBytes());

    private static void updateDamageReductionDisplayFromInventory(Player player) {
        // Reductions combine multiplicatively: an artifact reduction of 0.2 and an echo value of
        // 0.1 give 0.8 × 0.9 = 0.72; sneaking with artifact_end_scales gives 0.72 × 0.9 = 0.648,
        // so the shown total is 1 − 0.648 = 0.352.
        double multiplier = 1.0;
        // 遗物（负减伤不参与乘法）
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            String id = ArtifactEffects.getArtifactId(stack);
            if (id != null) {
                ModEvents.ArtifactStats stats = ModEvents.getStats(id);
                if (stats != null) {
                    Double v = stats.specialEffects().get("damage_reduction");
                    // Only positive values enter the product; zero, negative or absent values
                    // leave the multiplier unchanged.
                    if (v != null && v > 0) multiplier *= (1.0 - v);
                }
            }
        }
        // 回响减伤（累加NBT，乘法合并）
        double echoVal = player.getPersistentData().m_128459_("EchoVal_damage_reduction");
        if (echoVal > 0) {
            multiplier *= (1.0 - echoVal);
        }
        // 潜行时持有末影鳞片遗物，额外减伤一次
        if (player.m_6047_()) {
            for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
                String id = ArtifactEffects.getArtifactId(stack);
                if (id != null && "artifact_end_scales".equals(id)) {
                    // The break makes the 0.9 factor apply once even if several end scales stacks
                    // are held.
                    multiplier *= 0.9;
                    break;
                }
            }
        }
        double totalReduction = 1.0 - multiplier;
        updateDamageReductionDisplay(player, totalReduction);
    }

    /**
     * 写入减伤显示。固定 UUID，每次先清再设。
     * @param player 玩家
     * @param total 总减伤比例（0~1），不大于 0.001 时不显示
     */
    public static void updateDamageReductionDisplay(Player player, double total) {
        AttributeInstance instance = player.m_21051_(ModEvents.DAMAGE_REDUCTION.get());
        if (instance == null) return;
        // 清除旧的
        AttributeModifier existing = instance.m_22111_(DAMAGE_REDUCTION_DISPLAY_UUID);
        if (existing != null) instance.m_22130_(existing);
        // 写入新的
        if (total <= 0.001) return;
        // The fraction is added as an ADDITION modifier, so a total of 0.352 raises the attribute
        // by 0.352.
        instance.m_22125_(new AttributeModifier(DAMAGE_REDUCTION_DISPLAY_UUID,
            "伤害减免", total, AttributeModifier.Operation.ADDITION));
    }

    /**
     * 检查装备状态是否有变化
     */
    private static boolean checkIfNeedsUpdate(Player player, java.util.List<String> newIds) {
        String saved = player.getPersistentData().m_128461_("EquippedArtifacts");
        // An empty or missing cache counts as a change, which is how login and respawn force a
        // rebuild.
        if (saved.isEmpty()) return true;

        java.util.List<String> oldIds = new java.util.ArrayList<>();
        for (String id : saved.split(",")) {
            if (!id.isEmpty()) oldIds.add(id);
        }

        // Equal sizes with every new ID found in the old list mean the sets match when IDs are
        // unique; e.g. old a,b against new b,a returns false.
        if (oldIds.size() != newIds.size()) return true;
        for (String id : newIds) {
            if (!oldIds.contains(id)) return true;
        }
        return false;
    }

    // ===== 传说回响效果系统 =====

    private static String getEchoIdFromStack(ItemStack stack) {
        // legend_echo_foo gives foo, echo_mortal_bar gives mortal_bar, and an empty stack or any
        // other registry path gives null.
        if (stack.m_41619_()) return null;
        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (registryName == null) return null;
        String path = registryName.m_135815_();
        if (path.startsWith("legend_echo_")) {
            return path.substring("legend_echo_".length());
        }
        if (path.startsWith("echo_")) {
            return path.substring("echo_".length());
        }
        return null;
    }

    private static Set<String> getCurrentEchoes(Player player) {
        // The LinkedHashSet keeps first-seen order and drops an ID appearing in several slots,
        // including one found in both loops.
        Set<String> echoes = new java.util.LinkedHashSet<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            String echoId = getEchoIdFromStack(stack);
            if (echoId != null) echoes.add(echoId);
        }
        // 副手
        for (ItemStack slot : player.m_150109_().f_35975_) {
            if (slot.m_41619_()) continue;
            String echoId = getEchoIdFromStack(slot);
            if (echoId != null) echoes.add(echoId);
        }
        return echoes;
    }

    private static String findEchoEffectDesc(String echoId) {
        // mortal_ IDs are matched in full against the relic registry ID of achievement stories 1
        // to 50; a story numbered above 50 is never looked at.
        if (echoId.startsWith("mortal_")) {
            String suffix = echoId.substring("mortal_".length());
            for (int i = 1; i <= 50; i++) {
                AchievementStory story = AchievementStoryManager.getStory(i);
                if (story != null && story.getRelicRegistryId().equals("mortal_" + suffix)) {
                    return story.getRelicEffect();
                }
            }
            return null;
        } else {
            // Other IDs use the echo's legend story, and the first choice whose relic registry ID
            // equals the echo ID supplies the text; no match returns null, which makes both apply
            // and remove do nothing.
            StoryData legendStory = StoryLookup.findLegendStory(echoId);
            if (legendStory != null) {
                for (StoryData.StoryChoice choice : legendStory.getChoices()) {
                    if (choice.relicRegistryId().equals(echoId)) {
                        return choice.relicEffect();
                    }
                }
            }
            return null;
        }
    }

    /**
     * 将效果描述映射到 EFFECT_CONFIGS 的 key
     * 无法映射时返回 null
     */
    private static String mapEffectToConfigKey(String effectDesc) {
        if (effectDesc == null) return null;
        // ── 精准匹配（条件+效果同时存在，避免误判沿续效果） ──
        if (effectDesc.contains("满血") && effectDesc.contains("近战伤害")) return "full_hp_damage";
        if (effectDesc.contains("生命低于一半") && effectDesc.contains("近战伤害")) return "low_hp_speed";
        if (effectDesc.contains("身处村庄")) return "village_heal";
        // ── 移动速度（排除夜间条件效果） ──
        if (effectDesc.contains("移动速度") && !effectDesc.contains("夜间")) return "movement_speed";
        if (effectDesc.contains("夜间") && effectDesc.contains("移速")) return "night_speed";
        // ── 挖掘 ──
        if (effectDesc.contains("水下挖掘速度")) return "underwater_mining_speed";
        if (effectDesc.contains("挖掘速度")) return "mining_speed";
        // ── 攻击 ──
        if (effectDesc.contains("攻击速度")) return "attack_speed";
        if (effectDesc.contains("攻击伤害") || effectDesc.contains("近战伤害")) return "attack_damage";
        // Inside this branch the word 速度 decides: 弹射物速度+20% gives arrow_velocity, 弹射物伤害+3 gives
        // arrow_damage.
        if (effectDesc.contains("弹射物伤害+") || effectDesc.contains("弹射物速度")) {
            return effectDesc.contains("速度") ? "arrow_velocity" : "arrow_damage";
        }
        if (effectDesc.contains("拉弓速度") || effectDesc.contains("蓄力速度")) return "draw_speed";
        // ── 防御 ──
        if (effectDesc.contains("护甲值") || effectDesc.contains("护甲+")) return "armor";
        if (effectDesc.contains("护甲韧性")) return "armor_toughness";
        if (effectDesc.contains("生命上限") || effectDesc.contains("最大生命")) return "max_health";
        if (effectDesc.contains("受到治疗")) return "healing_received";
        // ── 通用 ──
        if (effectDesc.contains("吸血")) return "life_steal";
        if (effectDesc.contains("幸运")) return "luck";
        if (effectDesc.contains("击退抗性")) return "knockback_resistance";
        if (effectDesc.contains("经验获取")) return "experience_gained";
        if (effectDesc.contains("交易折扣") || effectDesc.contains("村民交易")) return "trade_discount";
        // ── 行动 ──
        if (effectDesc.contains("跳跃高度")) return "jump_height";
        if (effectDesc.contains("游泳速度")) return "swim_speed";
        if (effectDesc.contains("工具耐久")) return "tool_durability";
        if (effectDesc.contains("水下呼吸") || effectDesc.contains("溺水") || effectDesc.contains("氧气消耗")) {
            return "underwater_breathing";
        }
        // ── 特殊 ──
        if (effectDesc.contains("药水")) return "potion_duration";
        if (effectDesc.contains("负面效果")) return "negative_effect_duration";
        // ── 特殊 ──
        if (effectDesc.contains("对亡灵")) return "undead_damage";
        if (effectDesc.contains("灾厄村民") || effectDesc.contains("猪灵")) return "illager_damage";
        if (effectDesc.contains("盾剑")) return "shield_sword_bonus";
        // A clause mentioning 反射 fails this test and maps to null unless a later test matches it.
        if (effectDesc.contains("伤害减免") && !effectDesc.contains("反射")) return "damage_reduction";
        // ── 抗性 ──
        if (effectDesc.contains("免疫摔落")) return "fall_immunity";
        if (effectDesc.contains("免疫冰冻")) return "freeze_immunity";
        if (effectDesc.contains("免疫漂浮") || effectDesc.contains("漂浮")) return "levitation_immunity";
        if (effectDesc.contains("篝火")) return "campfire_heal";
        // ── 事件型 ──
        if (effectDesc.contains("已驯服") && effectDesc.contains("伤害")) return "pet_damage";
        if (effectDesc.contains("幼年生物")) return "baby_growth";
        if (effectDesc.contains("身处村庄")) return "village_heal";
        if (effectDesc.contains("石化") || effectDesc.contains("定身")) return "petrify_chance";
        // A null result makes applyEchoEffects and removeEchoEffects skip the clause.
        return null;
    }

    /**
     * 从效果描述中提取数值
     * - "+6 护甲" -> 6.0 (ADDITION)
     * - "+50% 攻击速度" -> 0.5 (MULTIPLY_BASE/TOTAL)
     */
    private static double parseEchoEffectAmount(String effectDesc) {
        if (effectDesc == null) return 0;
        try {
            // All characters except digits, dots and minus signs are deleted and the rest parsed
            // as one number: 护甲+6 gives 6.0, and 攻击速度+15% gives 15 / 100 = 0.15.
            String numStr = effectDesc.replaceAll("[^0-9.\\-]", "");
            if (numStr.isEmpty()) return 0;
            double val = Double.parseDouble(numStr);
            if (effectDesc.contains("%")) return val / 100.0;  // 百分比转为小数(如+15%→0.15)
            return val;
        } catch (NumberFormatException e) {
            BrideTro.LOGGER.warn("Failed to parse echo effect amount from: {}", effectDesc);
            return 0;
        }
    }

    /**
     * 应用传说回响效果
     * - attributeslib 属性 → 标准 AttributeModifier（每个回响独立 UUID）
     * - 事件驱动效果 → EffectConfig.isEventHandled() = true，跳过 modifier，只记录标志和数值
     * - 没有 EffectConfig 的效果被跳过
     */
    private static void applyEchoEffects(Player player, String echoId) {
        String effectDesc = findEchoEffectDesc(echoId);
        if (effectDesc == null) return;

        // The description is split at 。，与 and each clause is mapped and applied on its own; e.g.
        // 攻击速度+10%，护甲+2 yields attack_speed 0.1 and armor 2.
        String[] parts = effectDesc.split("[。，与]");
        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty()) continue;

            String configKey = mapEffectToConfigKey(part);
            if (configKey != null) {
                ModEvents.EffectConfig config = ModEvents.getEffectConfigs().get(configKey);
                if (config == null) continue;

                if (config.isEventHandled()) {
                    // 事件驱动：只标记活跃 + 累加数值，事件监听器处理效果
                    addActiveEchoFlag(player, configKey);
                    // 累加数值（乘法叠加，与物品减伤一致）
                    double amount = parseEchoEffectAmount(part);
                    if (amount != 0) {
                        double oldVal = player.getPersistentData().m_128459_("EchoVal_" + configKey);
                        // Values combine as 1 − (1 − old)(1 − amount): an old 0.1 and a new 0.2
                        // give 1 − 0.9 × 0.8 = 0.28, and two 0.5 sources give 0.75 rather than
                        // 1.0.
                        player.getPersistentData().m_128347_("EchoVal_" + configKey, 1.0 - (1.0 - oldVal) * (1.0 - amount));
                    }
                } else {
                    // 标准属性：独立 UUID，per-echo 存储
                    double amount = parseEchoEffectAmount(part);
                    if (amount == 0) {
                        // A clause with no parsable number still gets a default: 1 for ADDITION,
                        // 0.1 for any other operation.
                        amount = config.operation() == AttributeModifier.Operation.ADDITION ? 1 : 0.1;
                    }
                    // The UUID is built from echo ID and config key, so each echo owns its own
                    // modifier per attribute and removeEchoEffects can rebuild the same UUID later
                    // without storing it.
                    java.util.UUID echoUuid = java.util.UUID.nameUUIDFromBytes(("echo_" + echoId + "_" + configKey).getBytes());
                    String modifierName = "echo_" + echoId + "_" + configKey;

                    Attribute attr = null;
                    if (config.attributeslibName() != null) {
                        // The attributeslib registry entry is preferred; the config's fallback
                        // attribute is used only when that lookup yields null.
                        attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", config.attributeslibName()));
                    }
                    if (attr == null && config.fallbackAttr() != null) {
                        attr = config.fallbackAttr();
                    }
                    if (attr != null) {
                        AttributeInstance instance = player.m_21051_(attr);
                        if (instance != null) {
                            // 回响值直接覆盖，防叠加
                            AttributeModifier existing = instance.m_22111_(echoUuid);
                            // Removing any modifier under this UUID first makes a reapply replace
                            // the value instead of adding a second modifier.
                            if (existing != null) instance.m_22130_(existing);
                            instance.m_22125_(new AttributeModifier(echoUuid, modifierName, amount, config.operation()));
                        }
                    }
                }
            }
        }
    }

    /**
     * 移除指定回响的修改值
     */
    private static void removeEchoEffects(Player player, String echoId) {
        String effectDesc = findEchoEffectDesc(echoId);
        if (effectDesc == null) return;

        String[] parts = effectDesc.split("[。，与]");
        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty()) continue;

            String configKey = mapEffectToConfigKey(part);
            if (configKey != null) {
                ModEvents.EffectConfig config = ModEvents.getEffectConfigs().get(configKey);
                if (config == null) continue;

                // This branch recomputes the config key, UUID and attribute from the same
                // description, so it must stay in step with applyEchoEffects or modifiers will not
                // be found.
                if (config.isEventHandled()) {
                    // 移除事件标志和累加数值
                    removeActiveEchoFlag(player, configKey);
                    // Deleting the key, rather than writing zero, matches how clearEchoNBT resets
                    // values.
                    player.getPersistentData().m_128473_("EchoVal_" + configKey);
                } else {
                    java.util.UUID echoUuid = java.util.UUID.nameUUIDFromBytes(("echo_" + echoId + "_" + configKey).getBytes());
                    Attribute attr = null;
                    if (config.attributeslibName() != null) {
                        attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", config.attributeslibName()));
                    }
                    if (attr == null && config.fallbackAttr() != null) {
                        attr = config.fallbackAttr();
                    }
                    if (attr != null) {
                        // 只移除这个回响的 UUID modifier，不影响同类型其他回响
                        removeEchoModifier(player, attr, echoUuid);
                    }
                }
            }
        }
    }

    // ===== 事件标志管理 =====

    private static void addActiveEchoFlag(Player player, String configKey) {
        String key = "EchoFlag_" + configKey;
        player.getPersistentData().m_128379_(key, true);
    }

    private static void removeActiveEchoFlag(Player player, String configKey) {
        String key = "EchoFlag_" + configKey;
        player.getPersistentData().m_128473_(key);
    }

    static boolean hasActiveEchoFlag(Player player, String configKey) {
        // The key's presence is the test, so deleting the key, not writing false, is what turns a
        // flag off.
        return player.getPersistentData().m_128441_("EchoFlag_" + configKey);
    }

    /** 查询事件型效果的累加数值 */
    static double getAccumulatedEchoValue(Player player, String configKey) {
        // Holds the product-combined value from applyEchoEffects, e.g. 0.28 after echoes of 0.1
        // and 0.2.
        return player.getPersistentData().m_128459_("EchoVal_" + configKey);
    }

    /**
     * 移除指定精确 UUID 的单个修改值。
     * 每个回响通过独立 UUID 写入自己的 modifier，互不影响。
     */
    private static void removeEchoModifier(Player player, Attribute attribute, java.util.UUID echoUuid) {
        AttributeInstance instance = player.m_21051_(attribute);
        // A missing attribute instance or a missing modifier makes this call do nothing.
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(echoUuid);
        if (existing != null) instance.m_22130_(existing);
    }

    // ===== 清理工具 =====

    private static void clearEchoNBT(Player player) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        java.util.List<String> toRemove = new java.util.ArrayList<>();
        // Keys are gathered first and removed in a second loop, so the key set is not changed
        // while it is being iterated.
        for (String key : data.m_128431_()) {
            if (key.startsWith("EchoVal_") || key.startsWith("EchoFlag_")) toRemove.add(key);
        }
        for (String key : toRemove) data.m_128473_(key);
    }

}
