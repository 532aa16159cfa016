/*
 * Implements an artifact's mechanics as static methods: periodic durability repair, per-item
 * durability flags, a furnace finisher, a chest-wide instant smelter with a cooldown, and a
 * cauldron that strips curses or adds weighted random enchantments up to level 10 in exchange for
 * levels. The action handlers return early when the level flag f_46443_ is set and notify the
 * acting player by sending ParticleTriggerPacket ids. The play*Effect methods return unless that
 * flag is set, so they run on the other side from the handlers. Three item tag keys
 * (UndyingSoul_Immortal, UndyingSoul_GoldenGlint, DarkCore_DurabilityHalf) are written by
 * applyDurabilityImmuneTag, read by shouldPreventDamage and shouldHalfDamage, and deleted by
 * removeArtifactUnbreaking; repair skips Immortal items. The smelt cooldown lives in the player's
 * persistent data, and enchantment edits work directly on the item's Enchantments list tag.
 */
package com.bridetro.story;

import com.bridetro.client.renderer.WitherRenderer;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ParticleTriggerPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 不死之魂池 - 核心类
 */
public class UndyingSoulPool {
    public static final String ARTIFACT_UNDYING = "bridetro:undying";

    // ============================================
    // 1. 不死之魂池 - tick
    // ============================================

    /**
     * 不死之魂池 tick（仅服务端执行修复）
     */
    public static void onUndyingSoulTick(Player player, ItemStack artifact, Level level) {
        // Repair runs only when f_46443_ is false, the side the doc comment names as the server,
        // and the artifact argument is never read. repairItemsInInventory throttles itself by game
        // time, so this must be called every tick: a caller that skips ticks can miss the
        // multiples of 20 it acts on.
        if (!level.f_46443_) {
            // 每秒自动修复装备
            repairItemsInInventory(player);
        }
    }

    // ============================================
    // 2. 耐久标记
    // ============================================

    /**
     * 不带神器物品的 tick，转交 onUndyingSoulTick
     */
    public static void onUndyingTick(Player player, Level level) {
        // Passes ItemStack.f_41583_ as the artifact, which onUndyingSoulTick does not read, so the
        // behaviour matches a call with the real artifact.
        onUndyingSoulTick(player, ItemStack.f_41583_, level);
    }

    /**
     * 金色流光视觉效果（空实现）
     */
    public static void applyGoldenGlint(Player player, boolean isEquipped) {
    }

    /**
     * 应用不会磨损标记
     */
    public static void applyDurabilityImmuneTag(Player player, boolean isEquipped) {
        // 遍历玩家物品栏，给可耐久物品打标记
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // Covers every index of the inventory container (m_6643_ slots); only stacks with a
            // positive m_41776_ value are touched, which is the same durability test the repair
            // and cauldron code use.
            ItemStack item = player.m_150109_().m_8020_(i);
            if (!item.m_41619_() && item.m_41776_() > 0) {
                // Equipping zeroes the stored damage of each qualifying stack, so it starts at
                // full durability. Unequipping leaves damage as it is.
                if (isEquipped) {
                    item.m_41721_(0);
                }
                // The flags are written as the isEquipped value rather than removed, so after
                // unequipping the keys stay present as false and shouldPreventDamage returns false
                // for them; only removeArtifactUnbreaking deletes the keys.
                CompoundTag tag = item.m_41784_();
                tag.m_128379_("UndyingSoul_Immortal", isEquipped);
                tag.m_128379_("UndyingSoul_GoldenGlint", isEquipped);
                // Only this first pass sets the half-damage flag on unequip; the armor and offhand
                // passes below do not write it. Equipping again does not clear it here.
                if (!isEquipped) {
                    tag.m_128379_("DarkCore_DurabilityHalf", true);
                }
            }
        }
        // 也检查装备栏（盔甲）
        for (int i = 0; i < player.m_150109_().f_35975_.size(); i++) {
            ItemStack item = player.m_150109_().f_35975_.get(i);
            if (!item.m_41619_() && item.m_41776_() > 0) {
                if (isEquipped) {
                    item.m_41721_(0);
                }
                CompoundTag tag = item.m_41784_();
                tag.m_128379_("UndyingSoul_Immortal", isEquipped);
                tag.m_128379_("UndyingSoul_GoldenGlint", isEquipped);
            }
        }
        // 也检查副手
        ItemStack offhand = player.m_150109_().f_35976_.get(0);
        if (!offhand.m_41619_() && offhand.m_41776_() > 0) {
            if (isEquipped) {
                offhand.m_41721_(0);
            }
            CompoundTag tag = offhand.m_41784_();
            tag.m_128379_("UndyingSoul_Immortal", isEquipped);
            tag.m_128379_("UndyingSoul_GoldenGlint", isEquipped);
        }
    }

    /**
     * 移除不死之魂池 Unbreaking 效果
     */
    public static void removeArtifactUnbreaking(Player player) {
        // 移除不损坏、金色流光和半额耐久标记
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // Removal reads the tag through the accessor whose result is null-checked, so stacks
            // with no tag are skipped. All three keys are removed in every area, including the
            // half flag that applyDurabilityImmuneTag writes only in its first pass.
            ItemStack item = player.m_150109_().m_8020_(i);
            if (!item.m_41619_() && item.m_41776_() > 0) {
                CompoundTag tag = item.m_41783_();
                if (tag != null) {
                    tag.m_128473_("UndyingSoul_Immortal");
                    tag.m_128473_("UndyingSoul_GoldenGlint");
                    tag.m_128473_("DarkCore_DurabilityHalf");
                }
            }
        }
        // 也移除装备栏（盔甲）
        for (int i = 0; i < player.m_150109_().f_35975_.size(); i++) {
            ItemStack item = player.m_150109_().f_35975_.get(i);
            if (!item.m_41619_() && item.m_41776_() > 0) {
                CompoundTag tag = item.m_41783_();
                if (tag != null) {
                    tag.m_128473_("UndyingSoul_Immortal");
                    tag.m_128473_("UndyingSoul_GoldenGlint");
                    tag.m_128473_("DarkCore_DurabilityHalf");
                }
            }
        }
        // 也移除副手
        ItemStack offhand = player.m_150109_().f_35976_.get(0);
        if (!offhand.m_41619_() && offhand.m_41776_() > 0) {
            CompoundTag tag = offhand.m_41783_();
            if (tag != null) {
                tag.m_128473_("UndyingSoul_Immortal");
                tag.m_128473_("UndyingSoul_GoldenGlint");
                tag.m_128473_("DarkCore_DurabilityHalf");
            }
        }
    }

    // ============================================
    // 3. 耐久判断
    // ============================================

    /**
     * 检查物品是否免疫耐久消耗
     */
    public static boolean shouldPreventDamage(ItemStack item) {
        // An empty stack or one without a tag is never immune. Both checks on the key must pass,
        // presence and a true value, so a key stored as false by applyDurabilityImmuneTag(player,
        // false) does not count.
        if (item.m_41619_()) return false;
        if (!item.m_41782_()) return false;
        CompoundTag tag = item.m_41783_();
        return tag.m_128441_("UndyingSoul_Immortal") && tag.m_128471_("UndyingSoul_Immortal");
    }

    /**
     * 检查物品是否半额耐久消耗
     */
    public static boolean shouldHalfDamage(ItemStack item) {
        // Same two-step test as shouldPreventDamage, applied to the half-damage key, which is set
        // true for first-pass stacks when unequipping.
        if (item.m_41619_()) return false;
        if (!item.m_41782_()) return false;
        CompoundTag tag = item.m_41783_();
        return tag.m_128441_("DarkCore_DurabilityHalf") && tag.m_128471_("DarkCore_DurabilityHalf");
    }

    /**
     * 每秒为背包、副手和护甲修复 10 点耐久
     */
    public static void repairItemsInInventory(Player player) {
        // Driven by world game time rather than a counter. Work happens only when time is a
        // multiple of 20, and the packet only on multiples of 100, i.e. every fifth repair round.
        // Example: at 2000 both fire, at 2020 only repair runs, at 2010 nothing happens.
        long gameTime = player.m_9236_().m_46467_();
        if (gameTime % 20 == 0) {
            // The packet goes only to this player; the cast to ServerPlayer sits behind the same
            // f_46443_-false check the handlers use.
            if (gameTime % 100 == 0 && !player.m_9236_().f_46443_) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                        new ParticleTriggerPacket(6));
            }
            // Fixed indices 0 to 35. Items carrying a true Immortal flag are skipped because they
            // take no durability loss, and m_41768_ must also be true before anything changes.
            for (int i = 0; i < 36; i++) {
                ItemStack item = player.m_150109_().m_8020_(i);
                if (!item.m_41619_() && item.m_41776_() > 0) {
                    if (!shouldPreventDamage(item) && item.m_41768_()) {
                        // Damage drops by 10 and clamps at zero: damage 25 becomes 15, damage 4
                        // becomes 0. The repair time is then stamped under
                        // UndyingSoul_RepairSpark.
                        int repairAmount = 10;
                        int currentDamage = item.m_41773_();
                        int newDamage = Math.max(0, currentDamage - repairAmount);
                        item.m_41721_(newDamage);
                        // 记录闪烁 tick
                        item.m_41784_().m_128356_("UndyingSoul_RepairSpark", gameTime);
                    }
                }
            }
            // 修复副手
            ItemStack offhand = player.m_21206_();
            // The offhand comes from m_21206_ here, not from the inventory list the tagging
            // methods use; it gets the same 10-point clamp and spark stamp.
            if (!offhand.m_41619_() && offhand.m_41776_() > 0) {
                if (!shouldPreventDamage(offhand) && offhand.m_41768_()) {
                    int repairAmount = 10;
                    int currentDamage = offhand.m_41773_();
                    int newDamage = Math.max(0, currentDamage - repairAmount);
                    offhand.m_41721_(newDamage);
                    // 记录闪烁 tick
                    offhand.m_41784_().m_128356_("UndyingSoul_RepairSpark", gameTime);
                }
            }
            // 修复护甲
            for (EquipmentSlot slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET}) {
                // Armor gets the same clamp, but unlike the two passes above it stores no
                // UndyingSoul_RepairSpark time.
                ItemStack item = player.m_6844_(slot);
                if (!item.m_41619_() && item.m_41776_() > 0) {
                    if (!shouldPreventDamage(item) && item.m_41768_()) {
                        int repairAmount = 10;
                        int currentDamage = item.m_41773_();
                        int newDamage = Math.max(0, currentDamage - repairAmount);
                        item.m_41721_(newDamage);
                    }
                }
            }
        }
    }

    /**
     * 将所有正面药水效果的持续时间延长 50%
     */
    public static void extendPotionEffects(Player player) {
        // Matching effects (m_19486_ true) are copied into a separate list first, so the second
        // loop re-adds effects to the player without iterating the player's live effect
        // collection.
        List<MobEffectInstance> effects = new ArrayList<>();
        for (MobEffectInstance effect : player.m_21220_()) {
            if (effect.m_19544_().m_19486_()) {
                effects.add(effect);
            }
        }
        for (MobEffectInstance effect : effects) {
            // Adds half the remaining duration, truncated: 200 ticks becomes 300, and 45 becomes
            // 67 (45 + 22). An effect with 1 tick left gets 0 extra and is skipped. Amplifier and
            // the two other flags are copied unchanged into the new instance.
            int newDuration = (int)(effect.m_19557_() * 0.5);
            if (newDuration > 0) {
                player.m_7292_(new MobEffectInstance(
                        effect.m_19544_(),
                        effect.m_19557_() + newDuration,
                        effect.m_19564_(),
                        effect.m_19571_(),
                        effect.m_19572_()
                ));
            }
        }
    }

    // ============================================
    // 4. 快速回炉
    // ============================================

    /**
     * 蹲 + 右键熔炉完成烹饪
     */
    public static void onFurnaceUse(Player player, ItemStack artifact, BlockPos furnacePos) {
        // Acts only while the player is sneaking (m_6047_) and only where f_46443_ is false. Any
        // block entity at the position that is not a FurnaceBlockEntity is ignored.
        if (!player.m_6047_()) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        BlockEntity blockEntity = level.m_7702_(furnacePos);
        if (blockEntity instanceof FurnaceBlockEntity furnace) {
            // Progress is changed through a tag round trip: the furnace is read into a
            // CompoundTag, CookTime is overwritten, the tag is loaded back, and then m_6596_ is
            // called on the furnace.
            CompoundTag furnaceTag = furnace.m_187480_();
            int cookTime = furnaceTag.m_128451_("CookTime");
            int cookTimeTotal = furnaceTag.m_128451_("CookTimeTotal");
            // Only a cook already in progress is finished: CookTime 50 of 200 becomes 200. A value
            // of 0, or one already at the total, leaves the furnace untouched and sends no
            // message.
            if (cookTime > 0 && cookTime < cookTimeTotal) {
                furnaceTag.m_128405_("CookTime", (short)cookTimeTotal);
                furnace.m_142466_(furnaceTag);
                furnace.m_6596_();
                player.m_5661_(Component.m_237113_("§6§l 回炉完成！"), true);
            }
        }
    }

    // ============================================
    // 5. 一炉千铸 - 箱子即烧
    // ============================================

    /**
     * 蹲 + 右键箱子：烧炼箱内所有可烧炼物品，成功后冷却 600 tick
     */
    public static void instantSmeltChestItems(Player player, ItemStack artifact, BlockPos chestPos) {
        if (!player.m_6047_()) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        long currentTime = level.m_46467_();
        // The cooldown is stored as an absolute game-time end on the player's persistent data, so
        // it persists between calls. Remaining seconds use integer division: 590 ticks left
        // displays 29.
        long cooldownEnd = player.getPersistentData().m_128454_("UndyingSoul_SmeltCooldown");
        if (currentTime < cooldownEnd) {
            long remainingSeconds = (cooldownEnd - currentTime) / 20L;
            player.m_5661_(Component.m_237113_(
                    "§c§l【一炉千铸】§f冷却中，剩余" + remainingSeconds + "秒"), true);
            return;
        }

        if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest) {
            int smeltedCount = 0;

            // 取出可烧炼物品，按产物累计数量
            Map<Item, Integer> resultGroups = new LinkedHashMap<>();
            // Each slot with a smelt result is emptied by its full count, and that count is
            // credited to the result item. Only the result's item is kept, not its stack size, so
            // 10 inputs give 10 outputs even when the lookup returns a stack of 3. LinkedHashMap
            // keeps results in first-seen slot order.
            for (int i = 0; i < chest.m_6643_(); i++) {
                ItemStack item = chest.m_8020_(i);
                if (item.m_41619_()) continue;
                ItemStack result = getSimpleSmeltResult(item);
                if (result.m_41619_()) continue;
                int count = item.m_41613_();
                item.m_41774_(count);
                resultGroups.merge(result.m_41720_(), count, Integer::sum);
                smeltedCount += count;
            }

            // 按最大堆叠拆分产物
            List<ItemStack> toAdd = new ArrayList<>();
            // Totals are cut into stacks no larger than the result item's default max size: 150 of
            // a 64-stack item gives 64, 64 and 22.
            for (Map.Entry<Item, Integer> entry : resultGroups.entrySet()) {
                Item resultItem = entry.getKey();
                int remaining = entry.getValue();
                while (remaining > 0) {
                    int batchSize = Math.min(remaining, resultItem.m_7968_().m_41741_());
                    toAdd.add(new ItemStack(resultItem, batchSize));
                    remaining -= batchSize;
                }
            }

            // 先并入同类堆叠，再放入空格，都放不下则丢给玩家
            for (ItemStack drop : toAdd) {
                // Each round first tops up matching stacks that have room, then fills one empty
                // slot; if neither added anything, the rest goes to the player. Slots emptied by
                // the first loop are free again here. Example: 64 outputs with a 40/64 match put
                // 24 there and 40 into an empty slot.
                int remaining = drop.m_41613_();
                while (remaining > 0) {
                    boolean added = false;
                    for (int k = 0; k < chest.m_6643_(); k++) {
                        ItemStack slot = chest.m_8020_(k);
                        // m_150942_ compares the slot with the output so only matching stacks
                        // merge, and full slots are passed over.
                        if (!slot.m_41619_() && ItemStack.m_150942_(slot, drop) && slot.m_41613_() < slot.m_41741_()) {
                            int canAdd = Math.min(remaining, slot.m_41741_() - slot.m_41613_());
                            slot.m_41769_(canAdd);
                            remaining -= canAdd;
                            added = true;
                            if (remaining <= 0) break;
                        }
                    }
                    if (remaining > 0) {
                        for (int k = 0; k < chest.m_6643_(); k++) {
                            if (chest.m_8020_(k).m_41619_()) {
                                // placeCount is capped at one max stack; since every toAdd piece
                                // is already at most one stack, a single empty slot takes the
                                // whole rest.
                                ItemStack toPlace = drop.m_41777_();
                                int placeCount = Math.min(remaining, toPlace.m_41741_());
                                toPlace.m_41764_(placeCount);
                                chest.m_6836_(k, toPlace);
                                remaining -= placeCount;
                                added = true;
                                break;
                            }
                        }
                    }
                    // Reached only when a whole round found neither a matching slot with room nor
                    // an empty slot. The leftover goes to the player through m_36176_, and the
                    // loop ends.
                    if (!added) {
                        ItemStack toDrop = drop.m_41777_();
                        toDrop.m_41764_(remaining);
                        player.m_36176_(toDrop, false);
                        remaining = 0;
                    }
                }
            }

            // The chest is marked changed even if nothing smelted. The 600-tick (30 second)
            // cooldown, the message and the packet follow only a nonzero count, so an empty chest
            // costs no cooldown.
            chest.m_6596_();
            if (smeltedCount > 0) {
                player.getPersistentData().m_128356_("UndyingSoul_SmeltCooldown", currentTime + 600L);
                player.m_5661_(Component.m_237113_(
                        "§6§l 一炉千铸完成！已烧炼" + smeltedCount + "个物品！"), true);
                if (!level.f_46443_) {
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                            new ParticleTriggerPacket(7, chestPos.m_123341_(), chestPos.m_123342_(), chestPos.m_123343_()));
                }
            }
        }
    }

    /**
     * 查询熔炉配方的产物；服务器不可用时使用内置兜底表
     */
    public static ItemStack getSimpleSmeltResult(ItemStack item) {
        // When ServerLifecycleHooks reports no current server, the built-in table answers instead
        // of the recipe manager.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return fallbackSmeltResult(item);
        }
        RecipeManager recipeManager = server.m_129894_();
        // Scans the smelting recipes and returns a copy of the first recipe whose first ingredient
        // accepts the item, in the recipe manager's list order. Recipes with no ingredients or an
        // empty result are passed over. If nothing matches, the method returns ItemStack.f_41583_,
        // which callers test with m_41619_.
        List<SmeltingRecipe> recipes = recipeManager.m_44013_(RecipeType.f_44108_);
        for (SmeltingRecipe recipe : recipes) {
            if (!recipe.m_7527_().isEmpty() && recipe.m_7527_().get(0).test(item)) {
                ItemStack result = recipe.m_8043_(server.m_206579_());
                if (!result.m_41619_()) {
                    return result.m_41777_();
                }
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * 内置熔炼兜底表
     */
    private static ItemStack fallbackSmeltResult(ItemStack item) {
        // A fixed chain of item checks in which the first match wins; two groups of nine inputs
        // map to stacks of 3. One output item also appears as an input further down, but each call
        // maps only one step.
        if (item.m_150930_(Items.f_151050_) || item.m_150930_(Items.f_41834_) || item.m_150930_(Items.f_150964_)) {
            return new ItemStack(Items.f_42416_);
        }
        if (item.m_150930_(Items.f_151053_) || item.m_150930_(Items.f_41833_) || item.m_150930_(Items.f_150967_)) {
            return new ItemStack(Items.f_42417_);
        }
        if (item.m_150930_(Items.f_151051_) || item.m_150930_(Items.f_150965_) || item.m_150930_(Items.f_150966_)) {
            return new ItemStack(Items.f_151052_);
        }
        if (item.m_150930_(Items.f_42792_)) {
            return new ItemStack(Items.f_42419_);
        }
        if (item.m_150930_(Items.f_42468_) || item.m_150930_(Items.f_42469_)
                || item.m_150930_(Items.f_42470_) || item.m_150930_(Items.f_42471_)
                || item.m_150930_(Items.f_42383_) || item.m_150930_(Items.f_42385_)
                || item.m_150930_(Items.f_42386_) || item.m_150930_(Items.f_42384_)
                || item.m_150930_(Items.f_42387_)) {
            return new ItemStack(Items.f_42749_, 3);
        }
        if (item.m_150930_(Items.f_42476_) || item.m_150930_(Items.f_42477_)
                || item.m_150930_(Items.f_42478_) || item.m_150930_(Items.f_42479_)
                || item.m_150930_(Items.f_42430_) || item.m_150930_(Items.f_42432_)
                || item.m_150930_(Items.f_42433_) || item.m_150930_(Items.f_42431_)
                || item.m_150930_(Items.f_42434_)) {
            return new ItemStack(Items.f_42587_, 3);
        }
        if (item.m_150930_(Items.f_42581_)) return new ItemStack(Items.f_42582_);
        if (item.m_150930_(Items.f_42579_)) return new ItemStack(Items.f_42580_);
        if (item.m_150930_(Items.f_42485_)) return new ItemStack(Items.f_42486_);
        if (item.m_150930_(Items.f_42658_)) return new ItemStack(Items.f_42659_);
        if (item.m_150930_(Items.f_42697_)) return new ItemStack(Items.f_42698_);
        if (item.m_150930_(Items.f_42526_)) return new ItemStack(Items.f_42530_);
        if (item.m_150930_(Items.f_42527_)) return new ItemStack(Items.f_42531_);
        if (item.m_150930_(Items.f_42620_)) return new ItemStack(Items.f_42674_);
        if (item.m_150930_(Items.f_41910_)) return new ItemStack(Items.f_42576_);
        if (item.m_150930_(Items.f_41830_)) return new ItemStack(Items.f_41904_);
        if (item.m_150930_(Items.f_42461_)) return new ItemStack(Items.f_42460_);
        if (item.m_150930_(Items.f_41983_)) return new ItemStack(Items.f_42199_);
        if (item.m_150930_(Items.f_42048_)) return new ItemStack(Items.f_42691_);
        if (item.m_150930_(Items.f_42594_)) return new ItemStack(Items.f_41905_);
        if (item.m_150930_(Items.f_41905_)) return new ItemStack(Items.f_41994_);
        if (item.m_150930_(Items.f_41982_)) return new ItemStack(Items.f_42496_);
        if (item.m_150930_(Items.f_41903_)) return new ItemStack(Items.f_41902_);
        // Any item outside the table yields ItemStack.f_41583_, the same no-result value as the
        // recipe path.
        return ItemStack.f_41583_;
    }

    /**
     * 铁砧使用（空实现）
     */
    public static void onAnvilUse(Player player, ItemStack artifact, ItemStack leftItem, ItemStack rightItem) {
    }

    // =========================================================
    // 6. 壶中炼器 —— 熔岩锅清除诅咒；普通锅消耗30级经验给工具随机附魔
    // =========================================================
    public static void onCauldronUse(Player player, ItemStack artifact, BlockPos cauldronPos) {
        // Runs only where f_46443_ is false. The lava branch always returns, so that block never
        // enchants; every other block state at the position goes to the enchanting path.
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        // 检查锅是否装有熔岩
        BlockState state = level.m_8055_(cauldronPos);
        boolean isLavaCauldron = isCauldronWithLava(state);

        if (isLavaCauldron) {
            // ===== 熔岩坩埚 - 需手持可耐久物品 =====
            ItemStack heldItem = player.m_21205_();

            // The held item comes from m_21205_ and must have a positive m_41776_ value. The plain
            // branch rejects items with the same message.
            if (!heldItem.m_41619_() && heldItem.m_41776_() > 0) {
                // 清除所有诅咒
                int removedCurses = clearCurses(heldItem);
                // Zero removed curses is still a handled use: a notice is shown and no packet is
                // sent.
                if (removedCurses > 0) {
                    player.m_5661_(Component.m_237113_(
                            "§a§l 诅咒已清除！移除 " + removedCurses + " 个诅咒附魔！"), true);
                    // 触发粒子特效
                    if (!level.f_46443_) {
                        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                                new ParticleTriggerPacket(22, cauldronPos.m_123341_(), cauldronPos.m_123342_(), cauldronPos.m_123343_()));
                    }
                } else {
                    player.m_5661_(Component.m_237113_("§e§l 该装备没有诅咒附魔"), true);
                }
            } else {
                player.m_5661_(Component.m_237113_("§c§l【壶中炼器】§f必须手持可耐久物品！"), true);
            }
            return;
        }

        // ===== 普通锅 -> 执行附魔 =====

        // 检查手持物品
        ItemStack heldItem = player.m_21205_();
        if (heldItem.m_41619_() || heldItem.m_41776_() <= 0) {
            player.m_5661_(Component.m_237113_("§c§l【壶中炼器】§f必须手持可耐久物品！"), true);
            return;
        }

        // 每次附魔消耗30级，蹲着右键批量附魔64次
        boolean isShiftRight = player.m_6047_();
        // Sneaking runs 64 rolls in one use, costing 30 × 64 = 1920 levels, and f_36078_ is
        // checked against the full cost before anything changes.
        int batchCount = isShiftRight ? 64 : 1;
        int totalExpCost = 30 * batchCount;

        // 检查等级是否足够
        if (player.f_36078_ < totalExpCost) {
            player.m_5661_(Component.m_237113_(
                    "§c§l【壶中炼器】§f等级不足！需要" + totalExpCost + "级！"), true);
            return;
        }

        // 扣除经验
        int expCost = 30 * batchCount;
        if (player.f_36078_ < expCost) {
            player.m_5661_(Component.m_237113_(
                    "§c§l【壶中炼器】§f等级不足！需要" + expCost + "级！"), true);
            return;
        }
        // Levels are deducted before enchanting, through m_6749_ with a negative count. Each roll
        // then calls addRandomEnchantment once, and a roll leaves the item unchanged when no
        // candidate remains.
        player.m_6749_(-expCost);

        // 执行附魔
        int successCount = 0;
        for (int i = 0; i < batchCount; i++) {
            addRandomEnchantment(heldItem, level);
            successCount++;
        }

        if (isShiftRight) {
            player.m_5661_(Component.m_237113_(
                    "§5§l 壶中炼器：批量完成！已附加" + successCount + "个附魔！(消耗"
                            + totalExpCost + "级)"), true);
        } else {
            player.m_5661_(Component.m_237113_("§5§l 壶中炼器：附魔已添加！消耗30级！"), true);
        }

        // 播放粒子效果
        if (!level.f_46443_) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new ParticleTriggerPacket(8, cauldronPos.m_123341_(), cauldronPos.m_123342_(), cauldronPos.m_123343_()));
        }
    }

    /**
     * 检查是否是装有熔岩的锅
     */
    public static boolean isCauldronWithLava(BlockState state) {
        // Matches exactly one block, Blocks.f_152477_; any other block returns false.
        Block block = state.m_60734_();
        return block == Blocks.f_152477_;
    }

    /**
     * 清除诅咒附魔，返回移除的数量
     */
    public static int clearCurses(ItemStack item) {
        // Returns 0 without touching the item when there is no tag or no Enchantments entry of the
        // expected list type.
        if (!item.m_41782_() || !item.m_41783_().m_128425_("Enchantments", 9)) {
            return 0;
        }
        ListTag enchantments = item.m_41783_().m_128437_("Enchantments", 10);
        List<CompoundTag> toKeep = new ArrayList<>();
        int removed = 0;

        // An entry is dropped when its id parses and names a registered enchantment whose m_6589_
        // is true, the same test addRandomEnchantment uses to exclude curses. Unparseable or
        // unregistered ids are kept. Example: three entries with one curse give a two-entry list
        // and return 1.
        for (int i = 0; i < enchantments.size(); i++) {
            CompoundTag enchTag = enchantments.m_128728_(i);
            String idStr = enchTag.m_128461_("id");
            ResourceLocation id = ResourceLocation.m_135820_(idStr);
            if (id != null) {
                Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
                if (enchantment != null && enchantment.m_6589_()) {
                    removed++;
                    continue;
                }
            }
            toKeep.add(enchTag.m_6426_());
        }

        // 重置附魔列表
        ListTag newList = new ListTag();
        for (CompoundTag t : toKeep) {
            newList.add(t);
        }
        // An empty result removes the key instead of storing an empty list. When nothing was
        // removed, the list is still rewritten with copies of the same entries.
        if (newList.isEmpty()) {
            item.m_41783_().m_128473_("Enchantments");
        } else {
            item.m_41783_().m_128365_("Enchantments", newList);
        }

        return removed;
    }

    /**
     * 附魔权重对（用于按权重随机）
     */
    private record EnchantmentWeightPair(Enchantment enchantment, int weight) {}

    /**
     * 随机添加/升级一个可用附魔，上限10级
     */
    public static void addRandomEnchantment(ItemStack item, Level level) {
        // 获取所有附魔 - 使用Forge的注册表
        Iterable<Enchantment> allEnchantments = ForgeRegistries.ENCHANTMENTS.getValues();

        // 构建权重列表
        List<EnchantmentWeightPair> availableEnchants = new ArrayList<>();
        // A candidate must pass the exclusions listed in the comment above, be accepted for this
        // item by m_6081_, and stand below level 10 on it. Its weight then follows rarity: 10, 5,
        // 2, or 1 for the rarest and any other.
        for (Enchantment enchantment : allEnchantments) {
            // 检查是否可用：不是宝藏附魔、不是诅咒、最大等级不超过255、可以附魔到此物品、当前等级<上限(10)
            if (enchantment.m_6591_() || enchantment.m_6589_() || enchantment.m_44702_() > 255)
                continue;
            if (!enchantment.m_6081_(item))
                continue;
            // 检查当前等级是否已达上限 - 上限10级
            int currentLevel = getEnchantmentLevel(item, enchantment);
            if (currentLevel >= 10)
                continue;

            // 计算权重（越稀有权重越低）
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 10;
                case UNCOMMON -> 5;
                case RARE -> 2;
                case VERY_RARE -> 1;
                default -> 1;
            };
            availableEnchants.add(new EnchantmentWeightPair(enchantment, weight));
        }

        if (availableEnchants.isEmpty()) {
            return; // 没有可用附魔
        }

        // 按权重随机选择 - 手动实现加权随机
        int totalWeight = 0;
        for (EnchantmentWeightPair pair : availableEnchants) {
            totalWeight += pair.weight();
        }
        // The roll runs from 0 to totalWeight - 1, and weights are subtracted in list order until
        // the roll goes negative. Example: weights 10 and 2 give a total of 12; rolls 0–9 pick the
        // first and 10–11 the second, so rarity sets the odds 10:5:2:1.
        int roll = level.f_46441_.m_188503_(totalWeight);
        Enchantment selectedEnchantment = null;
        for (EnchantmentWeightPair pair : availableEnchants) {
            roll -= pair.weight();
            if (roll < 0) {
                selectedEnchantment = pair.enchantment();
                break;
            }
        }
        if (selectedEnchantment == null) {
            return; // 没有可用附魔
        }

        int currentLevel = getEnchantmentLevel(item, selectedEnchantment);
        // The level rises by exactly one and is capped at 10. Candidates already at 10 were
        // filtered out, so the chosen one always moves up: level 3 becomes 4, and an absent
        // enchantment is added at 1.
        int newLevel = Math.min(currentLevel + 1, 10);

        // 移除同类型旧附魔后以新等级添加
        addEnchantmentForcefully(item, selectedEnchantment, newLevel);
    }

    /**
     * 获取物品上某个附魔的当前等级
     */
    public static int getEnchantmentLevel(ItemStack item, Enchantment enchantment) {
        // Matches by registry key and returns the lvl of the first matching entry, or 0 when the
        // tag, the list or the entry is missing.
        if (!item.m_41782_() || !item.m_41783_().m_128425_("Enchantments", 9)) {
            return 0;
        }
        ListTag enchantments = item.m_41783_().m_128437_("Enchantments", 10);
        for (int i = 0; i < enchantments.size(); i++) {
            CompoundTag enchTag = enchantments.m_128728_(i);
            // 检查是否是当前附魔
            ResourceLocation id = ResourceLocation.m_135820_(enchTag.m_128461_("id"));
            if (id != null && id.equals(ForgeRegistries.ENCHANTMENTS.getKey(enchantment))) {
                return enchTag.m_128451_("lvl");
            }
        }
        return 0;
    }

    /**
     * 强制添加附魔（替换已存在的同类型附魔）
     */
    public static void addEnchantmentForcefully(ItemStack item, Enchantment enchantment, int level) {
        // 先移除已存在的同类型附魔
        if (item.m_41782_() && item.m_41783_().m_128425_("Enchantments", 9)) {
            // Rebuilds the list without any entry for this enchantment, keeping copies of the
            // others; the last call then adds it at the new level. Removing first means
            // getEnchantmentLevel, which returns the first match, sees only the new level.
            ListTag enchantments = item.m_41783_().m_128437_("Enchantments", 10);
            ListTag newEnchantments = new ListTag();

            for (int i = 0; i < enchantments.size(); i++) {
                CompoundTag enchTag = enchantments.m_128728_(i);
                ResourceLocation existingId = ResourceLocation.m_135820_(enchTag.m_128461_("id"));

                // 如果不是要添加的同类型附魔，保留
                if (existingId == null || !existingId.equals(ForgeRegistries.ENCHANTMENTS.getKey(enchantment))) {
                    newEnchantments.add(enchTag.m_6426_());
                }
            }

            // 更新附魔列表
            item.m_41783_().m_128365_("Enchantments", newEnchantments);
        }

        // 添加新的附魔
        item.m_41663_(enchantment, level);
    }

    // =========================================================
    // 金甲流光粒子特效（仅客户端）
    // =========================================================

    /**
     * 在玩家胸前附近生成少量金色粒子
     */
    public static void playGoldenGlintEffect(Player player, Level level) {
        // Places ten particles around a point 0.3 below the y given by m_20188_. Offsets are (r -
        // 0.5) scaled by 0.3, 0.4 and 0.3, which is up to ±0.15 sideways and ±0.2 vertically for r
        // in [0, 1).
        if (!level.f_46443_) return;

        double px = player.m_20185_();
        double py = player.m_20188_() - 0.3;
        double pz = player.m_20189_();

        for (int i = 0; i < 10; i++) {
            double ox = (level.f_46441_.m_188500_() - 0.5) * 0.3;
            double oy = (level.f_46441_.m_188500_() - 0.5) * 0.4;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 0.3;
            level.m_7106_(
                    ParticleTypes.f_123811_,
                    px + ox, py + oy, pz + oz,
                    1.0, 0.84, 0.1
            );
        }
    }

    /**
     * 瞬间烧炼粒子效果
     */
    public static void playInstantSmeltEffect(Player player, BlockPos pos, Level level) {
        if (!level.f_46443_) return;

        // Centred on the middle of the block, +0.5 on each axis from its corner.
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.5;
        double cz = pos.m_123343_() + 0.5;

        // 1. 中心爆发
        for (int i = 0; i < 15; i++) {
            double ox = (level.f_46441_.m_188500_() - 0.5) * 1.2;
            double oy = level.f_46441_.m_188500_() * 0.8;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 1.2;
            level.m_7106_(
                    ParticleTypes.f_123811_,
                    cx + ox, cy + oy, cz + oz,
                    1.0, 0.5, 0.05
            );
        }

        // 2. 球面随机方向飞溅
        for (int i = 0; i < 50; i++) {
            // Direction is a random yaw over a full turn and a pitch between -π/2 and π/2, scaled
            // by a speed of 0.05–0.2, plus a 0.05 upward bias. Example: yaw 0, pitch 0 and speed
            // 0.1 give velocity (0.1, 0.05, 0).
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double pitch = (level.f_46441_.m_188500_() - 0.5) * Math.PI;
            double speed = 0.05 + level.f_46441_.m_188500_() * 0.15;
            double vx = Math.cos(angle) * Math.cos(pitch) * speed;
            double vy = Math.sin(pitch) * speed + 0.05;
            double vz = Math.sin(angle) * Math.cos(pitch) * speed;
            level.m_7106_(
                    ParticleTypes.f_123744_,
                    cx + (level.f_46441_.m_188500_() - 0.5) * 0.3,
                    cy + level.f_46441_.m_188500_() * 0.5,
                    cz + (level.f_46441_.m_188500_() - 0.5) * 0.3,
                    vx, vy, vz
            );
        }

        // 3. 缓慢飘散
        for (int i = 0; i < 12; i++) {
            // Twelve slow particles with small random velocities, up to ±0.05 sideways and 0–0.1
            // upward.
            level.m_7106_(
                    ParticleTypes.f_123756_,
                    cx + (level.f_46441_.m_188500_() - 0.5) * 0.8,
                    cy + level.f_46441_.m_188500_() * 0.5,
                    cz + (level.f_46441_.m_188500_() - 0.5) * 0.8,
                    (level.f_46441_.m_188500_() - 0.5) * 0.1,
                    level.f_46441_.m_188500_() * 0.1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.1
            );
        }
    }

    /**
     * 壶中炼器特效 - 粒子上升 + 螺旋汇聚 + 光柱
     */
    public static void playCauldronEffect(Player player, BlockPos cauldronPos, Level level) {
        if (!level.f_46443_) return;

        // cy sits one block above the cauldron's base and is the reference height for the spiral.
        double cx = cauldronPos.m_123341_() + 0.5;
        double cy = cauldronPos.m_123342_() + 1.0;
        double cz = cauldronPos.m_123343_() + 0.5;

        // 1. 锅口随机缓慢上升
        for (int i = 0; i < 15; i++) {
            double bx = cx + (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double bz = cz + (level.f_46441_.m_188500_() - 0.5) * 0.8;
            level.m_7106_(
                    ParticleTypes.f_123809_,
                    bx, cauldronPos.m_123342_() + level.f_46441_.m_188500_() * 0.8, bz,
                    (level.f_46441_.m_188500_() - 0.5) * 0.02,
                    level.f_46441_.m_188500_() * 0.03,
                    (level.f_46441_.m_188500_() - 0.5) * 0.02
            );
        }

        // 2. 三圈螺旋向内下落
        for (int ring = 0; ring < 3; ring++) {
            for (int i = 0; i < 20; i++) {
                // t runs from 0 to 59/60 across all three rings, so they form one spiral: angle
                // t·8π gives four full turns plus a 2-radian shift per ring. The radius shrinks
                // from 0.7 to about 0.22, and height falls from cy + 1.2 to about cy - 0.57.
                // Example: t = 0.5 gives radius 0.455 at height cy + 0.3.
                float t = (i + ring * 20) / 60f;
                double angle = t * Math.PI * 8.0 + ring * 2.0;
                double radius = 0.7 * (1.0 - t * 0.7);
                double px = cx + Math.cos(angle) * radius;
                double pz = cz + Math.sin(angle) * radius;
                double py = cy + 1.2 - t * 1.8;
                // The velocity pulls each particle toward the vertical axis by 4% of its offset
                // and moves it down at 0.06. After the spiral, a beam is handed to
                // WitherRenderer.addCauldronBeam.
                level.m_7106_(
                        ParticleTypes.f_123809_,
                        px, py, pz,
                        (cx - px) * 0.04, -0.06, (cz - pz) * 0.04
                );
            }
        }

        // 3. 光柱
        WitherRenderer.addCauldronBeam(
                cauldronPos.m_123341_() + 0.5,
                cauldronPos.m_123342_(),
                cauldronPos.m_123343_() + 0.5,
                12,
                30
        );
    }

    /**
     * 熔岩坩埚清除诅咒特效
     */
    public static void playLavaCurseEffect(Player player, BlockPos cauldronPos, Level level) {
        if (!level.f_46443_) return;

        // Starts 0.8 above the cauldron base. Ring particles sit 0.3–0.7 from the axis and 0–1.5
        // up, and the same drift is added to x and z, shifting them diagonally.
        double cx = cauldronPos.m_123341_() + 0.5;
        double cy = cauldronPos.m_123342_() + 0.8;
        double cz = cauldronPos.m_123343_() + 0.5;

        // 1. 环形上升
        for (int i = 0; i < 20; i++) {
            double angle = (level.f_46441_.m_188500_()) * Math.PI * 2.0;
            double radius = 0.3 + level.f_46441_.m_188500_() * 0.4;
            double px = cx + Math.cos(angle) * radius;
            double pz = cz + Math.sin(angle) * radius;
            double py = cy + level.f_46441_.m_188500_() * 1.5;
            double drift = level.f_46441_.m_188500_() * 0.3;
            level.m_7106_(
                    ParticleTypes.f_123811_,
                    px + drift, py, pz + drift,
                    0.05, 0, 0.08
            );
        }

        // 2. 飞溅
        for (int i = 0; i < 12; i++) {
            // Twelve splash particles sit closer in, at radius 0.2–0.5, with random velocities of
            // up to ±0.1 sideways and up to 0.1 upward.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double radius = 0.2 + level.f_46441_.m_188500_() * 0.3;
            double px = cx + Math.cos(angle) * radius;
            double pz = cz + Math.sin(angle) * radius;
            level.m_7106_(
                    ParticleTypes.f_123760_,
                    px, cy + level.f_46441_.m_188500_() * 1.2, pz,
                    (level.f_46441_.m_188500_() - 0.5) * 0.2, level.f_46441_.m_188500_() * 0.1, (level.f_46441_.m_188500_() - 0.5) * 0.2
            );
        }
    }

    // ============================================
    // 空实现方法
    // ============================================

    public static void applyDurabilityImmunity(Player player, ItemStack stack) {}
    public static void applyAutoRepair(Player player, ItemStack stack, int repairAmount) {}

    public static void applyFurnaceInstantSmelt(Player player, int smeltCount) {}
    public static void applyBatchSmelting(Player player, int batchSize) {}

    public static void applyEnchantTransfer(Player player, ItemStack source, ItemStack target) {}
    public static void applyRandomEnchant(Player player, ItemStack stack) {}
    public static void applyCurseRemoval(Player player, ItemStack stack) {}

    public static void applyImmortalSoul(Player player, CompoundTag artifactData) {}
    public static void activateImmortalSoul(Player player, CompoundTag artifactData) {}
    public static boolean hasImmortalSoulActive(Player player, CompoundTag artifactData) { return false; }
    public static void onPlayerDeath(Player player) {}
    public static void onPlayerRespawn(Player player) {}
    public static boolean shouldPreventDeath(Player player, CompoundTag artifactData) { return false; }
    public static int getImmortalSoulCooldown(Player player, CompoundTag artifactData) { return 0; }

    public static void onItemBreak(Player player, ItemStack stack) {}
    public static void repairItem(Player player, ItemStack stack) {}
    public static void applySmeltBonus(Player player, int bonus) {}
    public static void applyEnchantBonus(Player player, int bonus) {}
    public static void onFished(Player player, ItemFishedEvent event) {}
    public static void onCrafted(Player player, ItemStack result) {}
    public static void applyCraftingBonus(Player player, int bonus) {}
}
