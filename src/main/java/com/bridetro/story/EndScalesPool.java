/*
 * Implements the end-scales artifact's four effects as static hooks that outside event handlers
 * call. A per-tick aura puts slow and weaken attribute modifiers on nearby hostile mobs and strips
 * them once the mobs drift out. Other hooks deal counter-damage and rally endermen when the player
 * is hit or attacks, handle crouch-driven damage reduction and knockback, and cancel enderman
 * targeting of holders. State lives in two static maps shared by every caller: AGGRO_ENDERMEN
 * holds enderman expiry times written by onDragonRetaliation and pruned by tickAggroEndermen, and
 * IRON_WALL_STATE marks players carrying the knockback modifier. Modifier UUIDs are rebuilt from
 * fixed strings on each call, so apply and remove calls agree without storing ids.
 */
package com.bridetro.story;

import com.bridetro.init.ModParticles;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ParticleTriggerPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 末影龙鳞池 (artifact_end_scales)
 * <p>
 * 4 种功能：
 *   ① 龙息环绕 (Passive): 玩家 8m 范围内敌对生物受速度-20% + 攻击力-15%
 *   ② 龙鳞反击 (OnAttacked): 受攻击时对攻击者造成 50% 反伤
 *   ③ 末影之息 (OnAttack): 攻击后周围 16m 内末影人仇恨锁定目标
 *   ④ 铁壁 (Passive): 潜行时免疫击退 + 受到伤害 -10%
 */
public class EndScalesPool {

    // 龙息范围
    private static final double DRAGON_AURA_RANGE = 8.0;

    // 末影之息锁定范围
    private static final double ENDERMAN_CALL_RANGE = 16.0;

    // ========== ① 龙息环绕 (Passive) ==========

    public static void onScalesTick(Player player, ItemStack stack, Level level) {
        // Runs the aura first, then prunes expired enderman locks; each half checks the level's
        // f_46443_ flag itself, so this can be called on either side.
        applyDragonAura(player, level);
        // 清理末影人仇恨锁定（避免仇恨过久）
        tickAggroEndermen(level);
    }

    // ========== ③ 攻击事件 ==========

    public static void onScalesAttack(Player player, LivingEntity target, Level level) {
        // Nothing below runs when f_46443_ is set, so the packet and the enderman retargeting
        // happen only when it is clear.
        if (level.f_46443_) return;

        // The particle packet goes to every client tracking the target and is sent before the
        // EnderMan check, so hitting an enderman still shows the effect.
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> target),
                new ParticleTriggerPacket(9, target.m_19879_()));

        // 攻击对象为末影人时不召集
        if (target instanceof EnderMan) return;

        // ③ 末影之息：周围范围内无目标的末影人仇恨锁定攻击目标
        AABB callArea = target.m_20191_().m_82400_(ENDERMAN_CALL_RANGE);
        // The box is grown 16 blocks on each side from the target's bounding box, not from the
        // player. These endermen are not entered into AGGRO_ENDERMEN, so tickAggroEndermen does
        // not check or clear them.
        for (EnderMan enderman : level.m_45976_(EnderMan.class, callArea)) {
            // 只影响当前没有目标的末影人
            if (enderman.m_5448_() == null && enderman != target) {
                // Endermen already holding a target keep it; only idle ones are redirected.
                enderman.m_6710_(target);
            }
        }
    }

    // ========== ② 龙鳞反击 (OnAttacked) ==========

    /**
     * 龙鳞反击
     */
    public static void onDragonSpineReflect(Player player, LivingEntity attacker, float damage, Level level) {
        // 50% 反伤
        float counterDamage = damage * 0.5f;
        // Counter damage is half the incoming amount: a 7-point hit returns 3.5 to the attacker,
        // and the message shows it formatted to one decimal as 3.5.
        attacker.m_6469_(level.m_269111_().m_269425_(), counterDamage);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11894_,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        Component msg = Component.m_237113_(
                "§6§l 龙脊反伤！造成" + String.format("%.1f", counterDamage) + "点反伤！");
        player.m_5661_(msg, true);
    }

    // ========== ① 龙息实现 ==========

    private static void applyDragonAura(Player player, Level level) {
        double range = DRAGON_AURA_RANGE;  // 8m

        // The box spans 8 blocks on every axis from the player, a 16-wide cube whose corners lie
        // up to about 13.9 blocks away, so the distance test below trims it.
        AABB aoe = new AABB(
                player.m_20185_() - range, player.m_20186_() - range, player.m_20189_() - range,
                player.m_20185_() + range, player.m_20186_() + range, player.m_20189_() + range);

        // ①龙息粒子 —— 紫色
        if (level.f_46443_ && player.f_19797_ % 4 == 0) {
            // Particles spawn only on the flagged side and only when f_19797_ is divisible by 4,
            // giving 8 particles on every fourth value.
            playDragonAuraEffect(player, level);
        }

        // Attribute modifiers are only added or removed when f_46443_ is clear.
        if (!level.f_46443_) {
            List<LivingEntity> entities = level.m_6443_(LivingEntity.class, aoe,
                    e -> e != player && isHostile(e));

            // Collects the UUIDs of mobs given the modifiers in this call, so the removal pass
            // below leaves them alone.
            Set<UUID> inRangeIds = new HashSet<>();

            for (LivingEntity entity : entities) {
                // Distance makes the effect a sphere of radius 8 inside the box: a mob at offset
                // (7, 0, 7) lies in the box but is 9.9 away, so it is not suppressed and the next
                // pass strips its modifiers.
                double distance = entity.m_20270_(player);

                // —— 距离检测：龙息范围内的敌对生物 ——
                if (distance <= range) {
                    // 在范围内：施加效果 + 记录ID
                    applyDragonAuraSuppression(entity);
                    inRangeIds.add(entity.m_20148_());
                }
            }

            // —— 更大范围内已离开龙息的敌对生物移除效果 ——
            AABB largerAoe = aoe.m_82400_(range);
            // largerAoe grows the cube by another 8, reaching 16 blocks each way; hostiles in it
            // but not in inRangeIds, such as one 12 blocks off, lose both modifiers. A mob that
            // gets beyond 16 blocks between calls is not reached by this pass.
            List<LivingEntity> allHostile = level.m_6443_(LivingEntity.class, largerAoe,
                    e -> e != player && isHostile(e));

            for (LivingEntity entity : allHostile) {
                if (!inRangeIds.contains(entity.m_20148_())) {
                    removeDragonAuraSuppression(entity);
                }
            }
        }
    }

    /**
     * 移除龙息效果
     */
    public static void removeDragonAuraSuppression(LivingEntity entity) {
        // 移除速度修改器
        UUID speedModifierId = UUID.nameUUIDFromBytes(
                ("dragon_aura_slow_" + entity.m_19879_()).getBytes());
        // The id is a name-based UUID of the prefix plus m_19879_, the same string
        // applyDragonAuraSuppression hashes, so this targets the modifier that method added.
        // Removal is attempted even on mobs that never had it.
        ArtifactEffects.removeModifier(entity, Attributes.f_22279_, speedModifierId);

        // 移除攻击力修改器
        UUID attackModifierId = UUID.nameUUIDFromBytes(
                ("dragon_aura_weak_" + entity.m_19879_()).getBytes());
        ArtifactEffects.removeModifier(entity, Attributes.f_22281_, attackModifierId);
    }

    /**
     * 应用龙息效果
     */
    public static void applyDragonAuraSuppression(LivingEntity entity) {
        // 速度 -20%
        UUID speedModifierId = UUID.nameUUIDFromBytes(
                ("dragon_aura_slow_" + entity.m_19879_()).getBytes());
        // MULTIPLY_BASE adds base times amount, so -0.2 takes a fifth of the base value off, e.g.
        // 0.05 from a base of 0.25. The id depends only on m_19879_, so repeated calls reuse the
        // same id.
        ArtifactEffects.applyModifier(entity, Attributes.f_22279_, speedModifierId,
                "Dragon Aura Slow", -0.2, AttributeModifier.Operation.MULTIPLY_BASE, true);

        // 攻击力 -15%
        UUID attackModifierId = UUID.nameUUIDFromBytes(
                ("dragon_aura_weak_" + entity.m_19879_()).getBytes());
        // -0.15 with MULTIPLY_BASE removes 15% of the base: a base of 4 drops by 0.6.
        ArtifactEffects.applyModifier(entity, Attributes.f_22281_, attackModifierId,
                "Dragon Aura Weak", -0.15, AttributeModifier.Operation.MULTIPLY_BASE, true);
    }

    // ========== ③ 末影之息实现 ==========

    private static final Map<UUID, Long> AGGRO_ENDERMEN = new HashMap<>();
    /**
     * Lock length on the m_46467_ clock, which the comment reads as 10 seconds. AGGRO_ENDERMEN
     * above maps enderman UUIDs to the clock value after which their entry is pruned, and is
     * shared across every level and player.
     */
    private static final long AGGRO_DURATION = 200L; // 10秒

    // 被攻击时令周围末影人锁定攻击者
    public static void onDragonRetaliation(Player player, LivingEntity attacker, Level level) {
        if (level.f_46443_) return;

        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> attacker),
                new ParticleTriggerPacket(9, attacker.m_19879_()));

        // An enderman attacker still gets the particles but never has other endermen turned
        // against it.
        if (attacker instanceof EnderMan) return;

        double range = ENDERMAN_CALL_RANGE;
        // Unlike onScalesAttack, this 16-block box is centered on the player, and every enderman
        // inside is retargeted, including ones that already have a target.
        AABB aoe = new AABB(
                player.m_20185_() - range, player.m_20186_() - range, player.m_20189_() - range,
                player.m_20185_() + range, player.m_20186_() + range, player.m_20189_() + range);

        // Expiry is now + 200; a new call while a lock is live overwrites the entry, so the lock
        // runs 200 from the newer call.
        long expireTime = level.m_46467_() + AGGRO_DURATION;
        for (EnderMan enderman : level.m_45976_(EnderMan.class, aoe)) {
            enderman.m_6710_(attacker);
            AGGRO_ENDERMEN.put(enderman.m_20148_(), expireTime);
        }
    }

    /**
     * 定时清理末影人仇恨锁定
     */
    public static void tickAggroEndermen(Level level) {
        // Pruning runs only when f_46443_ is clear, and the empty check skips all work when
        // nothing is locked.
        if (level.f_46443_) return;
        long now = level.m_46467_();
        if (AGGRO_ENDERMEN.isEmpty()) return;

        // Iterator.remove drops entries during traversal without ConcurrentModificationException.
        // An entry stored as 1200 is kept at now 1200 and dropped at 1201. Dropping an entry only
        // ends tracking; it does not change that enderman's target.
        Iterator<Map.Entry<UUID, Long>> it = AGGRO_ENDERMEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (now > entry.getValue()) {
                it.remove();
            }
        }

        // 仍在锁定期内的末影人：目标失效时清除
        for (Map.Entry<UUID, Long> entry : AGGRO_ENDERMEN.entrySet()) {
            // The zero-size box at the origin grown by 64 covers -64 to 64 on each axis and is
            // re-queried for each remaining entry, so locked endermen outside that region are not
            // checked.
            AABB search = new AABB(0, 0, 0, 0, 0, 0).m_82400_(64);
            for (EnderMan em : level.m_45976_(EnderMan.class, search)) {
                // Matches the entry's UUID and requires m_6084_ for the enderman; break ends the
                // scan once that enderman is found.
                if (em.m_20148_().equals(entry.getKey()) && em.m_6084_()) {
                    // A target stays while it is non-null and passes m_6084_; otherwise the
                    // enderman's target is set to null.
                    if (em.m_5448_() != null && em.m_5448_().m_6084_()) {
                        // 目标有效，保持
                    } else {
                        // 目标失效，清除
                        em.m_6710_(null);
                    }
                    break;
                }
            }
        }
    }

    // ========== ④ 铁壁 (Passive) ==========

    // 铁壁状态追踪
    private static final Map<UUID, Boolean> IRON_WALL_STATE = new HashMap<>();

    /**
     * 查询指定玩家的铁壁状态（是否潜行）
     */
    public static boolean isIronWallActive(Player player) {
        // Absent players read as false; the map only ever holds true or no entry.
        return IRON_WALL_STATE.getOrDefault(player.m_20148_(), false);
    }

    /**
     * 潜行状态改变时切换铁壁状态
     * @param player 玩家
     * @param level  世界
     * @param isNowCrouching 当前是否潜行
     */
    public static void onPlayerCrouchChange(Player player, Level level, boolean isNowCrouching) {
        // Crouching reapplies the modifier and marks the player each time; uncrouching removes the
        // modifier only for a marked player, so an uncrouch with no prior crouch leaves attributes
        // untouched.
        UUID playerUUID = player.m_20148_();

        if (isNowCrouching) {
            // 开始铁壁：应用击退免疫修改器
            applyKnockbackImmunity(player);
            IRON_WALL_STATE.put(playerUUID, true);
        } else {
            // 离开铁壁：移除击退免疫修改器
            if (IRON_WALL_STATE.containsKey(playerUUID)) {
                removeKnockbackImmunity(player);
                IRON_WALL_STATE.remove(playerUUID);
            }
        }
    }

    /**
     * 应用铁壁防御
     * @param player 玩家
     * @param damage 原始伤害
     * @return 调整后的伤害
     */
    public static float applyIronWallDefense(Player player, float damage) {
        // Crouching is read from m_6047_ at damage time rather than from the map, and the map is
        // corrected on the way: an unmarked crouching player gets the modifier, a marked
        // uncrouched player loses it.
        UUID playerUUID = player.m_20148_();
        boolean wasCrouching = IRON_WALL_STATE.getOrDefault(playerUUID, false);
        Level level = player.m_9236_();
        boolean isCrouching = player.m_6047_();

        if (isCrouching) {
            // 减免伤害 -10%
            if (!wasCrouching) {
                    applyKnockbackImmunity(player);
                    IRON_WALL_STATE.put(playerUUID, true);
            }
            // Crouching scales damage by 0.9, so a 10-point hit becomes 9.0; otherwise the damage
            // is returned unchanged.
            return damage * 0.9f;
        } else {
            // 移除击退抗性修改器
            if (wasCrouching) {
                removeKnockbackImmunity(player);
                IRON_WALL_STATE.remove(playerUUID);
            }
        }
        return damage;
    }

    /**
     * 应用击退免疫 —— 击退抗性修改器 +1.0 (MULTIPLY_BASE)
     */
    private static void applyKnockbackImmunity(Player player) {
        // One fixed UUID serves every player; apply and remove hash the same string, so they
        // address the same modifier on each player.
        UUID knockbackImmunityId = UUID.nameUUIDFromBytes(
                "iron_wall_knockback_immunity".getBytes());
        ArtifactEffects.applyModifier(player, Attributes.f_22278_, knockbackImmunityId,
                "Iron Wall Knockback Immunity", 1.0, AttributeModifier.Operation.MULTIPLY_BASE, true);
    }

    /**
     * 移除击退免疫
     */
    private static void removeKnockbackImmunity(Player player) {
        UUID knockbackImmunityId = UUID.nameUUIDFromBytes(
                "iron_wall_knockback_immunity".getBytes());
        ArtifactEffects.removeModifier(player, Attributes.f_22278_, knockbackImmunityId);
    }

    // ========== 末影人目光 ==========

    /**
     * 末影人看向时取消其仇恨状态
     */
    public static void onEndermanLook(Player player, EnderMan enderman) {
        // 取消末影人仇恨
        enderman.m_6710_(null);
        // 只在客户端播放
        Level level = player.m_9236_();
        // The target is cleared whatever the flag, but the effect call only happens when f_46443_
        // is set.
        if (level.f_46443_) {
            playEndermanLookEffect(enderman, level);
        }
    }

    // ========== 特效方法 ==========

    public static void playDragonAuraEffect(Player player, Level level) {
        // Each call spawns 8 particles at an angle of a random draw times 2π and a radius of a
        // draw times 8, 0.1 above the player's y, moving upward at 0.05 plus 0.05 times a draw.
        if (!level.f_46443_) return;
        double range = DRAGON_AURA_RANGE;
        for (int i = 0; i < 8; i++) {
            double angle = level.f_46441_.m_188500_() * 2 * Math.PI;
            double dist = level.f_46441_.m_188500_() * range;
            level.m_7106_(
                    ModParticles.PURPLE_ENERGY_RING.get(),
                    player.m_20185_() + dist * Math.cos(angle),
                    player.m_20186_() + 0.1,
                    player.m_20189_() + dist * Math.sin(angle),
                    0, 0.05 + level.f_46441_.m_188500_() * 0.05, 0);
        }
    }

    public static void playDragonRetaliationEffect(Player player, LivingEntity attacker, Level level) {
    }

    public static void playIronWallActivateEffect(Player player, Level level) {
    }

    public static void playIronWallIdleEffect(Player player, Level level) {
    }

    public static void playIronWallDeactivateEffect(Player player, Level level) {
    }

    public static void playEndermanLookEffect(LivingEntity enderman, Level level) {
    }

    // ========== 牵制效果 (handleKnockBack, handleEndermanTarget) ==========

    /**
     * 龙鳞池牵制 —— 潜行时免疫击退
     */
    public static void handleKnockBack(LivingKnockBackEvent event,
                                       Player player) {
        // Cancels the event outright when any stack from findAllArtifacts carries the end-scales
        // id while m_6047_ holds for the player, independent of the knockback modifier.
        for (ItemStack s : LegendArtifactItem.findAllArtifacts(player)) {
            if ("artifact_end_scales".equals(ArtifactEffects.getArtifactId(s))) {
                if (player.m_6047_()) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    /**
     * 龙鳞池牵制 —— 末影人不会主动攻击装备此池的玩家
     */
    public static void handleEndermanTarget(LivingChangeTargetEvent event,
                                            EnderMan enderman,
                                            LivingEntity target) {
        // Only player targets are handled; the event is cancelled and the enderman's target also
        // cleared, so it does not keep the holder as its target.
        if (target instanceof Player player) {
            for (ItemStack s : LegendArtifactItem.findAllArtifacts(player)) {
                if ("artifact_end_scales".equals(ArtifactEffects.getArtifactId(s))) {
                    event.setCanceled(true);
                    enderman.m_6710_(null);
                    return;
                }
            }
        }
    }

    /**
     * Checks run in order and the first match returns true; an entity matching none of the listed
     * types is ignored by the aura.
     */
    private static boolean isHostile(LivingEntity entity) {
        if (entity instanceof Monster) return true;
        if (entity instanceof Slime) return true;
        if (entity instanceof SpellcasterIllager) return true;
        if (entity instanceof Phantom) return true;
        if (entity instanceof Zoglin) return true;
        if (entity instanceof Guardian) return true;
        if (entity instanceof ElderGuardian) return true;
        if (entity instanceof WitherBoss) return true;
        if (entity instanceof EnderDragon) return true;
        return false;
    }
}
