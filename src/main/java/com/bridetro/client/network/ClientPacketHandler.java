/*
 * Gives client-side behavior to six packet classes by assigning a lambda to each one's static
 * clientHandler field, so init must run before those packets are handled for this logic to apply.
 * Each handler reads its packet's fields and looks up the client level or local player through the
 * Minecraft singleton. It then writes the result to a client data holder, an entity's item
 * handler, item NBT, the player's persistent data or a renderer trigger. The particle-trigger
 * handler dispatches on a numeric effect type and reuses the packet's entityId and coordinate
 * fields with a different meaning for some types.
 */
package com.bridetro.client.network;

import com.bridetro.client.ClientNamelessBookData;
import com.bridetro.client.renderer.DarkCoreRenderer;
import com.bridetro.client.renderer.DragonAuraRenderer;
import com.bridetro.client.renderer.GiantPostSpinRenderer;
import com.bridetro.client.renderer.MiracleTouchRenderer;
import com.bridetro.client.renderer.ProjectileRenderers;
import com.bridetro.client.renderer.WitherRenderer;
import com.bridetro.client.screen.CausalityExchangeScreen;
import com.bridetro.client.screen.NamelessBookScreen;
import com.bridetro.entity.ResonanceArrayEntity;
import com.bridetro.network.DeathSentenceCirclePacket;
import com.bridetro.network.NamelessBookPacket;
import com.bridetro.network.OpenCausalityExchangePacket;
import com.bridetro.network.ParticleTriggerPacket;
import com.bridetro.network.ProjConfigSyncReplyPacket;
import com.bridetro.network.ResonanceArrayItemSyncPacket;
import com.bridetro.story.CausalityPool;
import com.bridetro.story.DarkCorePool;
import com.bridetro.story.LifeStringPool;
import com.bridetro.story.UndyingSoulPool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * 客户端包处理器注册中心。
 * <p>
 * 将各个 Packet 类的 clientHandler 静态字段绑定为具体逻辑。
 * <p>
 * 注册表：
 * <ul>
 *   <li>NamelessBookPacket — 打开虚无之书界面</li>
 *   <li>OpenCausalityExchangePacket — 打开命运交换台</li>
 *   <li>ParticleTriggerPacket — 武器特效触发（共鸣碎浪/神迹/永恒之相）</li>
 *   <li>DeathSentenceCirclePacket — 服务端伤害圈同步到客户端渲染器</li>
 *   <li>ResonanceArrayItemSyncPacket — 增幅阵法物品栏同步</li>
 *   <li>ProjConfigSyncReplyPacket — 投射物渲染配置同步</li>
 * </ul>
 */
public class ClientPacketHandler {

    public static void init() {
        // ==== 0. 虚无之书：打开界面 ====
        NamelessBookPacket.clientHandler = msg -> {
            // The book tag and legend lists are stored before the screen is built, so the
            // client-side holders are already up to date when NamelessBookScreen is created.
            ClientNamelessBookData.setBookData(msg.bookTag, false);
            ClientNamelessBookData.setUnlockedLegends(msg.unlockedLegends);
            ClientNamelessBookData.setCompletedLegends(msg.completedLegends);
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91152_(new NamelessBookScreen(false, msg.bookTag));
            }
        };

        // ==== 1. 增幅阵法物品栏同步 ====
        ResonanceArrayItemSyncPacket.clientHandler = packet -> {
            // The sync is skipped while no client level is loaded.
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(packet.entityId);
                // If the entity is not loaded on this client, or is not a resonance array, the
                // packet has no effect.
                if (entity instanceof ResonanceArrayEntity arrayEntity) {
                    // Slots 0 to 6 map to the keys "Item0" to "Item6". A missing key empties that
                    // slot, so each packet replaces all seven slots rather than patching some of
                    // them.
                    for (int i = 0; i < 7; i++) {
                        String key = "Item" + i;
                        if (packet.itemsTag.m_128441_(key)) {
                            arrayEntity.getItemHandler().setStackInSlot(i, ItemStack.m_41712_(packet.itemsTag.m_128469_(key)));
                        } else {
                            arrayEntity.getItemHandler().setStackInSlot(i, ItemStack.f_41583_);
                        }
                    }
                }
            }
        };

        // ==== 2. 打开命运交换台 ====
        OpenCausalityExchangePacket.clientHandler = msg -> {
            // The causality data is updated on every packet, but the screen opens only when
            // openScreen is set, so the same packet also works as a silent data refresh.
            CausalityPool.setClientCausalityData(msg.causalityData);
            if (msg.openScreen) {
                Minecraft.m_91087_().m_91152_(new CausalityExchangeScreen());
            }
        };

        // ==== 3. 武器特效触发（神迹/共鸣碎浪/永恒之相） ====
        ParticleTriggerPacket.clientHandler = (msg, ctx) -> {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            Player player = mc.f_91074_;
            // Both level and player must exist before any effect runs.
            if (level == null || player == null) return;

            // A negative entityId means there is no target entity; types 21 and 24 use this field
            // for a slot index and a radius instead.
            Entity entity = msg.entityId >= 0 ? level.m_6815_(msg.entityId) : null;
            BlockPos pos = msg.hasPos ? BlockPos.m_274561_(msg.x, msg.y, msg.z) : null;

            // Types without a case, such as 11, 12, 14 and 23, fall to the empty default branch
            // and are ignored.
            switch (msg.type) {
                // ── 命运音乐唱片 ──
                case 2 -> {
                    CausalityPool.playRecordEffect(player, level);
                }
                case 3 -> {
                    if (pos != null) {
                        CausalityPool.playMiracleTouchEffect(pos, level);
                        // The beam is placed at the block's integer coordinates and stamped with
                        // the current game time.
                        MiracleTouchRenderer.triggerBeam(
                                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), level.m_46467_());
                    }
                }
                case 4 -> {
                    CausalityPool.playRedeemEffect(player, level);
                }
                case 5 -> {
                    CausalityPool.playRecycleEffect(player, level);
                }

                // ── 不灭之魂 ──
                case 6 -> {
                    // 为背包中受损物品记录修复火花时间戳
                    if (player != null) {
                        // Every matching stack gets the same game-time stamp, and a later packet
                        // overwrites it, so only the most recent spark is kept.
                        long gt = player.m_9236_().m_46467_();
                        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                            ItemStack s = player.m_150109_().m_8020_(i);
                            if (!s.m_41619_() && s.m_41768_() && s.m_41776_() > 0) {
                                s.m_41784_().m_128356_("UndyingSoul_RepairSpark", gt);
                            }
                        }
                    }
                }
                case 7 -> {
                    if (pos != null) UndyingSoulPool.playInstantSmeltEffect(player, pos, level);
                }
                case 8 -> {
                    if (pos != null) UndyingSoulPool.playCauldronEffect(player, pos, level);
                }
                case 9 -> {
                    // The mark expires MARK_DURATION (200) ticks after the current game time.
                    DragonAuraRenderer.addMark(msg.entityId, level.m_46467_() + DragonAuraRenderer.MARK_DURATION);
                }
                case 10 -> {
                    WitherRenderer.triggerResonanceWave(msg.x, msg.y, msg.z, level.m_46467_());
                }
                case 13 -> {
                    // The slam circle starts at the current game time and ends 300 ticks later.
                    WitherRenderer.triggerSlamCircle(
                            msg.entityId, msg.x, msg.y, msg.z, level.m_46467_(), level.m_46467_() + 300);
                }
                case 15 -> {
                    // The pulse is centered on the raw packet coordinates, not on a block
                    // position.
                    DarkCoreRenderer.triggerHeavyPulse(msg.x, msg.y, msg.z, level.m_46467_());
                }
                case 16 -> {
                    DarkCoreRenderer.triggerOreSpreadRing(msg.x, msg.y, msg.z, level.m_46467_());
                }
                case 17 -> {
                    // The three block effects from here on need a position and do nothing when the
                    // packet has none.
                    if (pos != null) DarkCorePool.playRefineStoneEffect(pos, level);
                }
                case 18 -> {
                    if (pos != null) DarkCorePool.playYuGongCrackEffect(pos, level);
                }
                case 19 -> {
                    if (pos != null) DarkCorePool.playYuGongTickEffect(pos, level);
                }
                case 20 -> {
                    // 有实体时以其身体中心和身高定位，否则使用包内坐标与默认高度
                    if (entity instanceof LivingEntity le) {
                        double cx = le.m_20185_();
                        // The vertical center is the feet height plus half the bounding-box
                        // height; for example, an entity at y 64 with height 1.8 gives 64.9.
                        double cy = le.m_20186_() + le.m_20206_() * 0.5;
                        double cz = le.m_20189_();
                        DarkCoreRenderer.triggerBladeLineMark(cx, cy, cz, le.m_20206_(), level.m_46467_());
                    } else {
                        // Without a living entity, the packet coordinates are used unchanged with
                        // a fixed height of 1.8.
                        DarkCoreRenderer.triggerBladeLineMark(msg.x, msg.y, msg.z, 1.8F, level.m_46467_());
                    }
                }
                case 21 -> {
                    // entityId 存的是玩家物品栏槽位索引
                    if (player != null) {
                        long gt = player.m_9236_().m_46467_();
                        int slot = msg.entityId;
                        // The slot is bounds-checked against the inventory size, so a slot outside
                        // that range is ignored instead of indexing past the container.
                        if (slot >= 0 && slot < player.m_150109_().m_6643_()) {
                            ItemStack s = player.m_150109_().m_8020_(slot);
                            // The flash is stamped only on non-empty stacks whose maximum-damage
                            // value is positive and whose tag has the UndyingSoul_Immortal flag
                            // set to true.
                            if (!s.m_41619_() && s.m_41776_() > 0 && s.m_41784_().m_128471_("UndyingSoul_Immortal")) {
                                s.m_41784_().m_128356_("UndyingSoul_GoldenGlintFlash", gt);
                            }
                        }
                    }
                }
                case 22 -> {
                    if (pos != null) UndyingSoulPool.playLavaCurseEffect(player, pos, level);
                }

                // ── 立柱旋转启动 ──
                case 24 -> {
                    // 半径与深度以十分之一格为单位编码
                    double radius = msg.entityId / 10.0;
                    // For example, an entityId of 35 gives a radius of 3.5 blocks, and an extraInt
                    // of 20 gives a depth of 2.0.
                    double depth = msg.extraInt / 10.0;
                    Vec3 center = new Vec3(msg.x, msg.y, msg.z);
                    // The game time is read from the same client level that was checked for null
                    // at the top of the handler.
                    GiantPostSpinRenderer.activate(
                            center, radius, depth, Minecraft.m_91087_().f_91073_.m_46467_());
                }
                default -> {}
            }
        };
        // ==== 4. 死亡缓刑伤害圈同步 ====
        DeathSentenceCirclePacket.clientHandler = msg -> {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            if (level == null) return;
            Entity entity = level.m_6815_(msg.entityId);
            // Circles for entities that are not loaded on this client are dropped instead of being
            // rendered.
            if (entity == null) return;
            long expireTick = msg.remainingTicks;
            // A packet counts as a clear only when both values are non-positive; remainingTicks 0
            // with circleCount 2 still goes to the normal trigger below.
            if (expireTick <= 0 && msg.circleCount <= 0) {
                // 清理该实体的伤害圈
                WitherRenderer.triggerDeathSentence(msg.entityId, 0, 0, 0);
                return;
            }
            WitherRenderer.triggerDeathSentence(
                    msg.entityId, msg.circleCount, level.m_46467_(), expireTick);
        };

        // ==== 5. 投射物渲染配置同步 ====
        ProjConfigSyncReplyPacket.clientHandler = pkt -> {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            CompoundTag pd = player.getPersistentData();

            // 全量同步
            if (pkt.data.m_128425_("bridetro.arsenal_full", 10)) {
                CompoundTag ad = pkt.data.m_128469_("bridetro.arsenal_full");
                CompoundTag ars = LifeStringPool.getOrCreateArsenalTag(player);
                // Entries are merged into the existing arsenal tag one key at a time, so ids that
                // are absent from the packet keep their earlier values.
                for (String k : ad.m_128431_()) ars.m_128365_(k, ad.m_128469_(k));
            }

            // 单条目同步
            String aid = pkt.data.m_128461_("arsenal_sync_id");
            // The single-entry update runs after the full merge, so when a packet carries both,
            // this entry wins for its id. A missing id reads as an empty string and skips the
            // update.
            if (!aid.isEmpty() && pkt.data.m_128425_("arsenal_sync_entry", 10)) {
                CompoundTag ars = LifeStringPool.getOrCreateArsenalTag(player);
                ars.m_128365_(aid, pkt.data.m_128469_("arsenal_sync_entry"));
            }

            // 设置位写入 persistentData
            for (String key : pkt.data.m_128431_()) {
                if (key.equals("bridetro.arsenal_full")) continue;
                if (key.equals("arsenal_sync_id") || key.equals("arsenal_sync_entry")) continue;
                Tag tag = pkt.data.m_128423_(key);
                if (tag instanceof DoubleTag dt) {
                    pd.m_128347_(key, dt.m_7061_());
                } else if (tag instanceof FloatTag ft) {
                    pd.m_128347_(key, ft.m_7061_());
                } else if (tag instanceof ByteTag bt) {
                    pd.m_128379_(key, bt.m_7063_() != 0);
                }
            }

            // 同步到投射物渲染器
            ProjectileRenderers.setClientProjConfig(pkt.data);
        };
    }
}
