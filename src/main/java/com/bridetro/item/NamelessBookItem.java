/*
 * An item that keeps a per-stack list of story entries in its NBT and deploys a resonance array.
 * On a server-side use without sneaking, syncBookFromPlayerData first appends
 * "legend:"/"achievement:" entries from the player's story capability, then openBookGui sends a
 * copy of the tag plus the player's unlocked and completed legend sets to that client. On a
 * sneaking use, it spawns a ResonanceArrayEntity, gathers the legends the player already holds
 * tokens for, and either starts resonance for one matching location legend or reports why none
 * started. The static helpers turn entries back into titles and count them for the tooltip and the
 * 50-entry threshold.
 */
package com.bridetro.item;

import com.bridetro.entity.ResonanceArrayEntity;
import com.bridetro.init.ModRelics;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.NamelessBookPacket;
import com.bridetro.story.AchievementStory;
import com.bridetro.story.AchievementStoryManager;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.ResonanceSynthesisManager;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryLocationMatcher;
import com.bridetro.story.StoryManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 无名旧书 - 自动记录旅途见闻的旧书
 *
 * 右键打开书籍，自动从玩家已完成的传说和已解锁的成就剧情中填充内容。
 * 每本书独立，通过 Story 列表去重。
 * 潜行右键展开共鸣法阵。
 */
public class NamelessBookItem extends Item {

    public NamelessBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Nothing is done client-side; all book and array state is written on the server, so the
        // client just passes.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The sneaking branch deploys an array and returns early, so the book is neither
            // synced nor opened on that use.
            if (player.m_6047_()) {
                PlayerStoryData cap = serverPlayer.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);

                // 检查附近是否已有共鸣法阵
                List<ResonanceArrayEntity> existing = level.m_45976_(ResonanceArrayEntity.class, serverPlayer.m_20191_().m_82400_(4.0));
                // The lookup covers the player's bounding box grown by 4.0, so a second array
                // cannot be placed on top of an existing nearby one.
                if (!existing.isEmpty()) {
                    serverPlayer.m_213846_(Component.m_237113_("§c附近已有共鸣法阵"));
                    return InteractionResultHolder.m_19100_(stack);
                }

                // 创建法阵实体
                ResonanceArrayEntity array = new ResonanceArrayEntity(level, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
                // The entity is spawned and given its creator before any capability checks, so a
                // missing capability still yields a deployed array, just without the location
                // messages.
                level.m_7967_(array);
                array.setCreatorUUID(serverPlayer.m_20148_());

                // 收集玩家已持有信物对应的传说
                Set<String> ownedLegendIds = new HashSet<>();
                // 物品形式
                for (int _i = 0; _i < player.m_150109_().m_6643_(); _i++) {
                    // Every inventory slot is scanned, and one stack can add legends both through
                    // its echo id and through an "ArtifactId" tag.
                    ItemStack _s = player.m_150109_().m_8020_(_i);
                    if (!_s.m_41619_()) {
                        String echoId = ResonanceSynthesisManager.getEchoId(_s);
                        if (echoId != null) { String sid = ModRelics.getStoryIdForEcho(echoId); if (sid != null) ownedLegendIds.add(sid); }
                        CompoundTag _t = _s.m_41783_();
                        if (_t != null && _t.m_128441_("ArtifactId")) {
                            ownedLegendIds.addAll(ResonanceSynthesisManager.getStoryIdsForArtifact(_t.m_128461_("ArtifactId")));
                        }
                    }
                }
                // 能力形式：检查 capability 中已合成的信物
                if (cap != null) {
                    // Artifacts already crafted count as owned even if the item is no longer
                    // carried.
                    for (String craftedArtifactId : cap.getCraftedArtifacts()) {
                        ownedLegendIds.addAll(ResonanceSynthesisManager.getStoryIdsForArtifact(craftedArtifactId));
                    }
                }
                // 检测当前位置匹配的传说
                List<String> matches = cap != null ? StoryLocationMatcher.findMatchingStories(level, serverPlayer.m_20183_()) : Collections.emptyList();
                if (cap != null && !matches.isEmpty()) {
                    boolean foundActive = false;
                    // Only clue-unlocked legends that the player doesn't already own can start,
                    // and the break means at most one resonance starts per use, taking the first
                    // match in the capability's order.
                    for (String legendId : cap.getClueUnlockedLegends()) {
                        // 跳过已拥有信物对应的传说
                        if (ownedLegendIds.contains(legendId)) continue;
                        if (matches.contains(legendId)) {
                            foundActive = true;
                            cap.startResonance(legendId, level.m_46467_(), serverPlayer.m_20183_());
                            // Resetting this flag in persistent data marks the new resonance as in
                            // range at the spot where it started.
                            serverPlayer.getPersistentData().m_128379_("ResonanceOutOfRange", false);
                            serverPlayer.m_213846_(Component.m_237113_("§5§l传说之力在你周围涌动……"));
                            StoryData story = StoryManager.getStory(legendId);
                            if (story != null && !story.getResonanceMethod().isEmpty()) {
                                serverPlayer.m_213846_(Component.m_237113_("§7共鸣条件：§e" + story.getResonanceMethod()));
                            }
                            break;
                        }
                    }
                    if (!foundActive) {
                        // 区分：此地传说已点亮但信物已拥有，还是书册未点亮
                        boolean anyOwned = false, anyAvailable = false;
                        // Example: matches = [A], A is clue-unlocked and owned, so anyOwned
                        // becomes true and the "already in your pack" message is shown; if A is
                        // not unlocked, both flags stay false and the "not lit" message is shown.
                        for (String lid : matches) {
                            if (cap.getClueUnlockedLegends().contains(lid) && ownedLegendIds.contains(lid)) anyOwned = true;
                            if (cap.getClueUnlockedLegends().contains(lid) && !ownedLegendIds.contains(lid)) { anyAvailable = true; break; }
                        }
                        if (!anyAvailable && !anyOwned) {
                            serverPlayer.m_213846_(Component.m_237113_("§7此地有传说信物，但书册未点亮"));
                        } else {
                            serverPlayer.m_213846_(Component.m_237113_("§7[传说] §7已在你的行囊中"));
                        }
                    }
                } else if (cap != null) {
                    serverPlayer.m_213846_(Component.m_237113_("§7此处没有传说气息"));
                }
                serverPlayer.m_213846_(Component.m_237113_("§6§l共鸣法阵已展开"));
                // Deployment counts as a success whatever the resonance outcome was.
                return InteractionResultHolder.m_19092_(stack, false);
            }
            syncBookFromPlayerData(stack, serverPlayer);
            openBookGui(serverPlayer, stack);
        }

        // The client already returned at 55, so the side flag passed here is false on this path.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * 发送书籍数据到客户端，附带玩家点亮状态。
     */
    private void openBookGui(ServerPlayer player, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        PlayerStoryData cap = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (cap != null) {
            // A copy of the tag is sent, or an empty tag if the stack has none, so the packet
            // never shares the stack's live NBT.
            NamelessBookPacket packet = new NamelessBookPacket(
                tag != null ? tag.m_6426_() : new CompoundTag(),
                false,
                new HashSet<>(cap.getClueUnlockedLegends()),
                new HashSet<>(cap.getCompletedLegends())
            );
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        } else {
            // Without a capability the shorter constructor is used and the unlock sets are left
            // out.
            NamelessBookPacket packet = new NamelessBookPacket(
                tag != null ? tag.m_6426_() : new CompoundTag(), false
            );
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * 根据玩家capability数据自动补全书中的传说和成就记录。
     * 只有玩家实际完成的传说和已解锁的成就剧情才会被添加。
     */
    private void syncBookFromPlayerData(ItemStack stack, ServerPlayer player) {
        PlayerStoryData cap = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        if (cap == null) return;

        // The tag is created on demand, so a fresh book gains a "Stories" list on its first sync.
        CompoundTag tag = stack.m_41784_();
        // Type 8 is the NBT string type, matching the StringTag entries added below.
        ListTag storiesList = tag.m_128441_("Stories") ? tag.m_128437_("Stories", 8) : new ListTag();

        // 添加玩家已完成的传说
        for (String legendId : cap.getCompletedLegends()) {
            String entry = "legend:" + legendId;
            // The duplicate check means repeated syncs add nothing new, and an entry is only added
            // when its id still resolves to a loaded story.
            if (!containsEntry(storiesList, entry)) {
                StoryData story = StoryManager.getStory(legendId);
                if (story != null) {
                    storiesList.add(StringTag.m_129297_(entry));
                }
            }
        }

        // 添加玩家已解锁的成就剧情
        for (int achId : cap.getUnlockedAchievementStories()) {
            String entry = "achievement:" + achId;
            if (!containsEntry(storiesList, entry)) {
                AchievementStory story = AchievementStoryManager.getStory(achId);
                if (story != null) {
                    storiesList.add(StringTag.m_129297_(entry));
                }
            }
        }

        // Writing the list back is needed when it was newly created at 171; entries are never
        // removed here.
        tag.m_128365_("Stories", storiesList);
    }

    /**
     * A linear scan comparing each element's string form, so each check costs time proportional to
     * the list length.
     */
    private boolean containsEntry(ListTag list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equals(entry)) return true;
        }
        return false;
    }

    /**
     * 从目录条目中解析名称。
     */
    public static String getStoryDisplayName(String entry) {
        // The substring offsets equal the prefix lengths: "legend:" is 7 characters and
        // "achievement:" is 12, so "achievement:42" parses to 42.
        if (entry.startsWith("legend:")) {
            String id = entry.substring(7);
            StoryData story = StoryManager.getStory(id);
            return story != null ? story.getTitle() : null;
        }
        if (entry.startsWith("achievement:")) {
            try {
                int id = Integer.parseInt(entry.substring(12));
                AchievementStory story = AchievementStoryManager.getStory(id);
                return story != null ? story.getName() : null;
            } catch (NumberFormatException e) {
                // A malformed numeric id yields null, the same as an unknown prefix or a missing
                // story.
                return null;
            }
        }
        return null;
    }

    public static int getRecordedCount(ItemStack stack) {
        // A stack without a tag counts as 0, and a tag without "Stories" gives an empty list, so
        // also 0.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128437_("Stories", 8).size();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7一本自动记录旅途见闻的旧书§r"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7翻开它，你可以：§r"));
        tooltip.add(Component.m_237113_("§b查看旅途的故事——每第一次获得纸飞机§r"));
        tooltip.add(Component.m_237113_("§b查看尘封的故事——共鸣地点与共鸣方式§r"));
        tooltip.add(Component.m_237113_("§7手持书册潜行右键可展开共鸣法阵。§r"));
        tooltip.add(Component.m_237113_("§7空手潜行右键法阵中心点可关闭。§r"));
        // The fixed description lines come before anything the superclass adds.
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // The threshold is inclusive: 49 entries give false, 50 give true.
        return getRecordedCount(stack) >= 50;
    }
}
