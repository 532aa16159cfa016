/*
 * Carries a weapon-key press or release from client to server, with the client's yaw and pitch,
 * and runs it on the server thread. A release takes the charge result from LifeStringPool and runs
 * the skill matching its mode. A press starts a charge when a life-string item is held and
 * LifeStringPool.detectMode returns a mode. Otherwise it casts a 5-block ray from the eye and
 * tries artifact interactions in a fixed order on the nearest living entity or the block hit. Each
 * branch returns once it handles the press, so earlier branches take priority over later ones.
 */
package com.bridetro.network;

import com.bridetro.item.LegendArtifactItem;
import com.bridetro.story.ArtifactEffects;
import com.bridetro.story.DarkCorePool;
import com.bridetro.story.LifeStringPool;
import com.bridetro.story.UndyingSoulPool;
import com.bridetro.story.WitherHeartPool;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CauldronBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * 技能激活包（客户端 → 服务端）
 * 按下/释放武器键时发送。
 *
 * 按下：
 *   1. 持有遗器 → 开始蓄力
 *   2. 否则 → 瞄准射线交互（凋零之心/黑芯/不灭心魂）
 * 释放：
 *   释放蓄力技能
 */
public class SkillActivatePacket {

    /**
     * Selects the path in handle: RELEASE goes to handleRelease and any other value goes to
     * handlePress.
     */
    private final Action action;
    /**
     * These aim angles come from the client and only the press path uses them; handleRelease reads
     * the player's server-side rotation instead.
     */
    private final float yaw;
    private final float pitch;

    public enum Action {
        /** 按下 - 开始蓄力 */
        PRESS,
        /** 释放 - 释放蓄力技能 */
        RELEASE
    }

    public SkillActivatePacket(Action action, float yaw, float pitch) {
        this.action = action;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Fields are written as action, yaw, pitch, and decode reads them in that same order, so a new
     * field must go at the same position in both methods.
     */
    public static void encode(SkillActivatePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static SkillActivatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three reads happen in wire
        // order.
        return new SkillActivatePacket(buf.m_130066_(Action.class), buf.readFloat(), buf.readFloat());
    }

    public static void handle(SkillActivatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued rather than run inline because it touches player and world state; the
        // packet is marked handled right after it is queued.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means no server player is attached, so the packet is dropped.
            if (player == null) return;

            if (msg.action == Action.RELEASE) {
                handleRelease(player);
            } else {
                handlePress(player, msg.yaw, msg.pitch);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    // ==================== 释放（蓄力技能） ====================

    private static void handleRelease(ServerPlayer player) {
        // 同步瞄准方向到持久化数据（松手时最新的 yaw/pitch）
        player.getPersistentData().m_128350_("LifeString_AimYaw", player.m_146908_());
        // Both keys are written before releaseCharge, so any skill code below that reads them sees
        // the rotation at release time, not the yaw and pitch from when charging began.
        player.getPersistentData().m_128350_("LifeString_AimPitch", player.m_146909_());

        // 检查释放蓄力技能
        LifeStringPool.ChargeResult charge = LifeStringPool.releaseCharge(player);
        // When releaseCharge returns null or an empty mode, nothing further happens on release.
        if (charge != null && !charge.mode().isEmpty()) {
            switch (charge.mode()) {
                case "flower_leaf" -> {
                    int reqTicks = LifeStringPool.getRequiredChargeTicks(charge.mode());
                    // Power is the fraction of the required ticks reached, capped at 1: with 40
                    // required, 20 used gives 0.5 and 60 used gives 1.0.
                    float power = Math.min(1f, (float) charge.usedTicks() / reqTicks);
                    LifeStringPool.executeFlowerLeaf(player, power);
                }
                case "crow_cage" -> {
                    // A release after fewer than 10 charged ticks fires nothing for this mode.
                    if (charge.usedTicks() >= 10) {
                        LifeStringPool.executeCrowCage(player, charge.usedTicks());
                    }
                }
                case "giant_weapon" -> {
                    // 防重叠：如果有技能正在执行，拒绝
                    if (LifeStringPool.isAnySkillActive(player)) {
                        player.m_5661_(
                                Component.m_237113_("§c已有技能正在运行"), true);
                        return;
                    }
                    // 检查 CD
                    long lastUse = player.getPersistentData().m_128454_("LifeString_GiantWeaponCooldown");
                    if (player.m_9236_().m_46467_() < lastUse) {
                        // The tick gap is divided by 20 and truncated: an end time of 1000 at time
                        // 905 leaves 95 ticks, shown as 4.
                        long remaining = (lastUse - player.m_9236_().m_46467_()) / 20;
                        player.m_5661_(
                                Component.m_237113_("§c【万物归弦】冷却中... 剩余 " + remaining + " 秒"), true);
                        return;
                    }
                    // 根据弦类型触发不同技能
                    ItemStack lsStack = LifeStringPool.findLifeStringItem(player);
                    LifeStringPool.ProjectileGear pg = LifeStringPool.getGearFromStack(lsStack);
                    // Any gear value without a case here fires no skill.
                    switch (pg) {
                        case COLOSSUS, MOUNTAIN ->
                                LifeStringPool.executeGiantWeapon(player, charge.usedTicks());
                        case DAGGER ->
                                LifeStringPool.executeDaggerArt(player, charge.usedTicks());
                        case MOTH ->
                                LifeStringPool.executeThousandBlades(player, charge.usedTicks());
                    }
                }
            }
            return;
        }
    }

    // ==================== 按下（启动蓄力） ====================

    private static void handlePress(ServerPlayer player, float yaw, float pitch) {
        net.minecraft.world.level.Level level = player.m_9236_();

        // --- 检测持有的遗器 ---
        InteractionHand lsHand = null;
        // The main hand is checked first, so when both hands hold a life-string item the main hand
        // wins.
        if (LifeStringPool.isLifeStringItem(player.m_21205_())) {
            lsHand = InteractionHand.MAIN_HAND;
        } else if (LifeStringPool.isLifeStringItem(player.m_21206_())) {
            lsHand = InteractionHand.OFF_HAND;
        }

        if (lsHand != null) {
            // 主手持遗器且潜行时不启动蓄力
            if (lsHand == InteractionHand.MAIN_HAND && player.m_6047_()) {
                // Returning here also skips every ray interaction below, so this main-hand state
                // blocks all artifact interactions on press.
                return;
            }
            String chargeMode = LifeStringPool.detectMode(player, lsHand);
            // A null mode lets the press fall through to the ray interactions.
            if (chargeMode != null) {
                LifeStringPool.startCharging(player, chargeMode, yaw, pitch);
                return;
            }
        }

        // --- 否则走瞄准射线交互 ---
        Vec3 eyePos = player.m_20299_(1.0F);
        // The look vector is built from the client-sent pitch and yaw, not the server rotation,
        // and the reach is fixed at 5 blocks.
        Vec3 lookVec = Vec3.m_82498_(pitch, yaw);
        double range = 5.0;
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(range));

        Entity hitEntity = null;
        // The search box spans the ray's start and end and is widened by 2 on each side, so
        // entities whose boxes reach into the ray from outside those bounds are still found.
        AABB aabb = new AABB(
                Math.min(eyePos.f_82479_, endPos.f_82479_),
                Math.min(eyePos.f_82480_, endPos.f_82480_),
                Math.min(eyePos.f_82481_, endPos.f_82481_),
                Math.max(eyePos.f_82479_, endPos.f_82479_),
                Math.max(eyePos.f_82480_, endPos.f_82480_),
                Math.max(eyePos.f_82481_, endPos.f_82481_)).m_82400_(2.0D);
        for (Entity e : level.m_6249_(player, aabb, en -> en instanceof LivingEntity && en.m_6084_())) {
            AABB entAABB = e.m_20191_();
            // Each candidate box is widened by 0.3 before the segment test, which makes small
            // targets easier to hit; only whether the segment crosses it is used.
            Optional<Vec3> hit = entAABB.m_82400_(0.3D).m_82371_(eyePos, endPos);
            if (hit.isPresent()) {
                // Among hits, the nearest entity wins by squared distance from the eye to its
                // position, not to the point where the ray enters its box.
                if (hitEntity == null || eyePos.m_82557_(e.m_20182_()) < eyePos.m_82557_(hitEntity.m_20182_())) {
                    hitEntity = e;
                }
            }
        }

        // Blocks are traced on their own with collision shapes and no fluids, along the same
        // 5-block segment.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eyePos, endPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // hitBlock stays null on a miss, and each block branch below checks it before use.
        BlockPos hitBlock = blockHit.m_6662_() == HitResult.Type.BLOCK ? blockHit.m_82425_() : null;

        // --- 凋零之心交互（瞄准到实体）---
        if (hitEntity instanceof LivingEntity le && hasArtifact(player, "artifact_wither_star")) {
            // An entity hit with the wither-star artifact ends the press here, even if a block was
            // also hit.
            com.bridetro.story.WitherHeartPool.onWitherHeartRightClick(player, le, level);
            return;
        }

        // --- 大锅交互（不灭心魂，主手持有耐久物品） ---
        if (hitBlock != null && hasArtifact(player, "artifact_undying_soul")) {
            BlockState bs = level.m_8055_(hitBlock);
            // Either a CauldronBlock or a block matching Blocks.f_152477_ qualifies.
            if (bs.m_60734_() instanceof net.minecraft.world.level.block.CauldronBlock
                    || bs.m_60713_(Blocks.f_152477_)) {
                ItemStack hand = player.m_21205_();
                // The held stack must be non-empty and pass the m_41776_() > 0 test; if it fails,
                // control moves on to the branches below instead of ending.
                if (!hand.m_41619_() && hand.m_41776_() > 0) {
                    // hasArtifact only confirmed that the artifact exists, so the list is searched
                    // again for the stack itself, which onCauldronUse needs; the first match is
                    // used.
                    List<ItemStack> arts = LegendArtifactItem.findAllArtifacts(player);
                    for (ItemStack stack : arts) {
                        if ("artifact_undying_soul".equals(ArtifactEffects.getArtifactId(stack))) {
                            UndyingSoulPool.onCauldronUse(player, stack, hitBlock);
                            return;
                        }
                    }
                }
            }
        }

        // --- 黑芯：蹲下+空手瞄准方块 → 开始蓄力崩解 ---
        if (player.m_6047_() && player.m_21205_().m_41619_()
                && player.m_21206_().m_41619_()
                && hasArtifact(player, "artifact_dark_core")) {
            // A new mining charge starts only when a block is aimed at and none is running. The
            // return below ends the press either way, so with both hands empty and the dark-core
            // artifact, the later chest, furnace and refine branches are skipped.
            if (hitBlock != null && !DarkCorePool.isCurrentlyMining(player)) {
                long now = level.m_46467_();
                // The current world time is passed as the start of the mining charge.
                DarkCorePool.updateMiningState(player, hitBlock, now);
                player.m_213846_(Component.m_237113_(
                        "§6§l 愚公之韧！正在蓄力崩解……持续蹲下保持 20 秒"));
            }
            return;
        }

        // --- 不灭心魂：蹲下+箱子 → 即时熔炼箱内物品；蹲下+熔炉 → 回炉 ---
        if (player.m_6047_() && hitBlock != null && hasArtifact(player, "artifact_undying_soul")) {
            BlockEntity be = level.m_7702_(hitBlock);
            if (be instanceof net.minecraft.world.level.block.entity.ChestBlockEntity
                    || be instanceof net.minecraft.world.level.block.entity.FurnaceBlockEntity) {
                List<ItemStack> arts = LegendArtifactItem.findAllArtifacts(player);
                for (ItemStack stack : arts) {
                    if ("artifact_undying_soul".equals(ArtifactEffects.getArtifactId(stack))) {
                        // The furnace test comes first; any other block entity that reaches here
                        // is a chest.
                        if (be instanceof net.minecraft.world.level.block.entity.FurnaceBlockEntity) {
                            UndyingSoulPool.onFurnaceUse(player, stack, hitBlock);
                        } else {
                            UndyingSoulPool.instantSmeltChestItems(player, stack, hitBlock);
                        }
                        return;
                    }
                }
            }
        }

        // --- 黑芯交互（瞄准到方块 + 蹲下）---
        if (player.m_6047_() && hitBlock != null && hasArtifact(player, "artifact_dark_core")) {
            ItemStack handItem = player.m_21205_();
            List<ItemStack> arts = LegendArtifactItem.findAllArtifacts(player);
            ItemStack darkCoreStack = null;
            for (ItemStack stack : arts) {
                if ("artifact_dark_core".equals(ArtifactEffects.getArtifactId(stack))) {
                    darkCoreStack = stack;
                    break;
                }
            }
            // If no dark-core stack is found, nothing happens, but the press still ends at the
            // return below.
            if (darkCoreStack != null) {
                // An exact item match against Items.f_41905_ selects refining, an ore item spreads
                // onto the targeted block, and any other held item does nothing.
                if (handItem.m_41720_() == Items.f_41905_) {
                    // 手持该物品点击方块 → 精炼
                    DarkCorePool.refineStone(player, darkCoreStack, handItem);
                } else if (DarkCorePool.isOreItem(handItem)) {
                    DarkCorePool.spreadOreToStone(player, darkCoreStack, handItem, hitBlock);
                }
            }
            return;
        }
    }

    /**
     * Returns true at the first stack whose artifact id equals artId; each branch condition calls
     * it again, so the artifact list can be rebuilt several times in one press.
     */
    private static boolean hasArtifact(ServerPlayer player, String artId) {
        List<ItemStack> arts = LegendArtifactItem.findAllArtifacts(player);
        for (ItemStack stack : arts) {
            if (artId.equals(ArtifactEffects.getArtifactId(stack))) return true;
        }
        return false;
    }

    /**
     * An empty stack returns false before LifeStringPool.isMeleeWeapon is consulted.
     */
    private static boolean isMeleeWeapon(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return LifeStringPool.isMeleeWeapon(stack);
    }
}
