/*
 * Builds the story catalogue text on the server and sends it to the using player. The use override
 * calls buildAllContent. That method writes a fixed header, then the achievement entries grouped
 * by tier, then the legend entries, then a fixed closing passage. Both entry builders read unlock
 * state from the player's PlayerStoryData capability and check echo ownership by scanning the
 * inventory. The whole text goes out as a single page in a StoryCompendiumPacket sent only to that
 * player.
 */
package com.bridetro.item;

import com.bridetro.init.ModRelics;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.StoryCompendiumPacket;
import com.bridetro.story.AchievementStory;
import com.bridetro.story.AchievementStoryManager;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryLocationMatcher;
import com.bridetro.story.StoryManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * 忆尘集 — 故事目录。
 * <p>
 * 右键打开，一次性展示全部故事（成就+传说）。
 * <p>
 * 【成就】故事按分类排列（尘封→微光→明烛→辉光），同分类按名字排序；
 * 每个故事呈现回响名称、触发条件、效果说明和解锁状态。
 * <p>
 * 【传说】故事按名字排序；
 * 每个故事呈现地点、共鸣方式，以及各枚回响的名称和效果。
 */
public class StoryCompendiumItem extends Item {

    /**
     * One shared collator with the Chinese locale orders legend titles and achievement names
     * within a tier, so the order follows that locale's collation rather than raw char values.
     */
    private static final Collator CHINESE_COLLATOR = Collator.getInstance(Locale.CHINESE);

    /** 内部记录：传说故事信息 */
    private record LegendEntry(
            String title,
            String location,
            String resonanceMethod,
            boolean unlocked,
            List<EchoInfo> echoes) {}

    /** 内部记录：回响信息 */
    private record EchoInfo(String name, String effect, String echoId, boolean hasEcho) {}

    /** 内部记录：成就故事信息 */
    private record AchievementEntry(
            String name,
            String trigger,
            String relicName,
            String relicEffect,
            String relicRegistryId,
            AchievementStory.StoryTier tier,
            boolean unlocked,
            boolean hasEcho) {}

    public StoryCompendiumItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The stack in the used hand is returned unchanged in the result; the item is never
        // consumed.
        ItemStack stack = player.m_21120_(hand);

        // Content is built and sent only when level.f_46443_ is false and the player is a
        // ServerPlayer, because the capability data and the network send both need the server-side
        // player.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            String allContent = buildAllContent(serverPlayer);
            // The whole catalogue goes out as one page; the packet still takes a list, so it is
            // wrapped in a single-element list.
            List<String> pages = List.of(allContent);

            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new StoryCompendiumPacket(pages)
            );
        }

        // The result type is picked by the same f_46443_ flag, so both sides give the same answer
        // for one use.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * 构建全部故事内容——传说按名排序，成就按分类排列
     */
    private String buildAllContent(ServerPlayer player) {
        // data is null when the player lacks the capability; the builders then treat every story
        // as locked but still list it.
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).orElse(null);
        StringBuilder sb = new StringBuilder();

        // Header rule drawn with escaped characters in colour §6, followed by the fixed intro
        // verse and a legend of the icons and tier colours used below.
        sb.append("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u00a7r\n");
        sb.append("\n");
        sb.append("        §6忆尘集§r\n");
        sb.append("\n");
        sb.append("  §8这世间的故事，比你走过的路§r\n");
        sb.append("  §8还多。你手里的这本册子，§r\n");
        sb.append("  §8只装得下你听过的那几页。§r\n");
        sb.append("  §8剩下的，还在风里，§r\n");
        sb.append("  §8还在石缝中，§r\n");
        sb.append("  §8还在某个你没来得及§r\n");
        sb.append("  §8坐下的人嘴边。§r\n");
        sb.append("\n");
        sb.append("  §2✓ §7已解锁/已持有  §8✗ §7未获得§r\n");
        sb.append("\n");
        sb.append("  §8【尘封】§8特定行为触发§r\n");
        sb.append("  §9【微光】§8特定行为触发§r\n");
        sb.append("  §4【明烛】§8特定行为触发§r\n");
        sb.append("  §5【辉光】§8特定行为触发§r\n");
        sb.append("  §6【传说】§8传说之魂触发·特定地点生成§r\n");
        sb.append("\n\n");

        // 成就故事（分类）
        List<AchievementEntry> achievementEntries = buildAchievementEntries(data, player);
        // Starts as null so the first entry always prints a header. Because the list is sorted by
        // tier, each tier's header prints once; for tiers GLIMMER, GLIMMER, RADIANCE, headers come
        // before the first and third entries.
        AchievementStory.StoryTier currentTier = null;

        for (AchievementEntry entry : achievementEntries) {
            if (entry.tier != currentTier) {
                currentTier = entry.tier;
                sb.append("\n").append(formatTierHeader(entry.tier)).append("\n\n");
            }
            sb.append(formatAchievementEntry(entry));
        }

        // 传说故事（按名字排序，与成就风格统一）
        sb.append("\n");
        sb.append("§6【传说】§r\n");
        sb.append("§8传说之魂只在夜晚出现，在特定地点游荡§r\n\n");

        // Legend stories follow all achievement tiers under one fixed §6 heading, with no per-tier
        // grouping.
        List<LegendEntry> legendEntries = buildLegendEntries(data, player);
        for (LegendEntry entry : legendEntries) {
            sb.append(formatLegendEntry(entry));
        }

        // Fixed closing verse; it is appended even when both story lists are empty.
        sb.append("\n\n\n");
        sb.append("  §8图鉴到此为止了。§r\n\n");
        sb.append("  §8不是故事讲完了，§r\n");
        sb.append("  §8是册子太薄，装不下所有。§r\n\n");
        sb.append("  §8你听过的那些，§r\n");
        sb.append("  §8已经记在这里；§r\n");
        sb.append("  §8你没听过的，§r\n");
        sb.append("  §8还在原来的地方，§r\n");
        sb.append("  §8等下一个翻开册子的人。§r\n");

        return sb.toString();
    }

    /** 构建传说故事条目（按名字中文排序） */
    private List<LegendEntry> buildLegendEntries(PlayerStoryData data, ServerPlayer player) {
        List<LegendEntry> entries = new ArrayList<>();

        // Iterates the values of the map returned by StoryManager.getAllStories(); the order here
        // does not matter because the list is sorted afterwards.
        for (StoryData story : StoryManager.getAllStories().values()) {
            // Marked unlocked only when the capability is present and reports this legend id as
            // completed.
            boolean unlocked = data != null && data.isLegendCompleted(story.getId());

            List<EchoInfo> echoes = new ArrayList<>();
            for (StoryData.StoryChoice choice : story.getChoices()) {
                String echoId = choice.relicRegistryId();
                // Each choice runs its own full inventory scan. A story with two choices therefore
                // scans the inventory twice.
                boolean hasEcho = hasEchoInInventory(player, echoId);
                echoes.add(new EchoInfo(
                        choice.relicName(),
                        choice.relicEffect(),
                        echoId,
                        hasEcho
                ));
            }

            // 玩家视角：优先使用地点模糊提示（StoryLocationMatcher），没有时回退为生成地点
            String locationHint = StoryLocationMatcher.getHint(story.getId());
            // A null or empty hint falls back to the story's spawning location, so the location
            // line is never left blank by a missing hint.
            String displayLocation = (locationHint != null && !locationHint.isEmpty())
                    ? locationHint : story.getSpawningLocation();

            entries.add(new LegendEntry(
                    story.getTitle(),
                    displayLocation,
                    story.getResonanceMethod(),
                    unlocked,
                    echoes
            ));
        }

        // 按名字中文排序
        entries.sort((a, b) -> CHINESE_COLLATOR.compare(a.title, b.title));
        // Sorted by title with CHINESE_COLLATOR before returning.
        return entries;
    }

    /** 构建成就故事条目 */
    private List<AchievementEntry> buildAchievementEntries(PlayerStoryData data, ServerPlayer player) {
        List<AchievementEntry> entries = new ArrayList<>();

        for (AchievementStory story : AchievementStoryManager.getAllStories()) {
            // Same null-data rule as for legends: no capability means locked.
            boolean unlocked = data != null && data.isAchievementStoryUnlocked(story.getId());
            boolean hasEcho = hasEchoInInventory(player, story.getRelicRegistryId());

            entries.add(new AchievementEntry(
                    story.getName(),
                    story.getTriggerCondition(),
                    story.getRelicName(),
                    story.getRelicEffect(),
                    story.getRelicRegistryId(),
                    story.getTier(),
                    unlocked,
                    hasEcho
            ));
        }

        // 按分类排序（尘封→微光→明烛→辉光），同分类按名字排序
        entries.sort((a, b) -> {
            // Subtracting ordinals orders tiers by enum declaration order; the difference of small
            // ordinals cannot overflow. Equal tiers fall through to the collator comparison of
            // names.
            int tierCompare = a.tier.ordinal() - b.tier.ordinal();
            if (tierCompare != 0) return tierCompare;
            return CHINESE_COLLATOR.compare(a.name, b.name);
        });
        return entries;
    }

    // ========== 格式化方法 ==========

    /**
     * 格式化传说故事条目（与成就风格统一）
     * 格式：[状态] 故事名
     *      → 地点
     *      共鸣：共鸣方式
     *      A: 回响名 效果 [✓]
     *      B: 回响名 效果 [✓]
     */
    private String formatLegendEntry(LegendEntry entry) {
        StringBuilder sb = new StringBuilder();

        // Unlocked legends get a green check and a gold title; locked ones get a grey cross and a
        // grey title.
        String icon = entry.unlocked ? "§2✓" : "§8✗";
        String titleColor = entry.unlocked ? "§6" : "§8";

        sb.append(icon).append(" ").append(titleColor).append(entry.title).append("§r\n");
        sb.append("   §8→ ").append(entry.location).append("§r\n");
        // 共鸣条件：供玩家了解如何激活故事
        sb.append("   §8共鸣：§7").append(entry.resonanceMethod).append("§r\n");

        for (int i = 0; i < entry.echoes.size(); i++) {
            EchoInfo echo = entry.echoes.get(i);
            // Echo labels come from the choice index: index 0 gives 'A', 1 gives 'B', 2 gives 'C'.
            char optionChar = (char) ('A' + i);
            // The ownership mark comes from the inventory scan, independent of whether the legend
            // is unlocked.
            String obtainedMark = echo.hasEcho ? " §2✓" : "";
            sb.append("   §9").append(optionChar).append("§7:")
              .append("§8").append(echo.name).append(" ")
              .append("§3").append(echo.effect).append(obtainedMark).append("§r\n");
        }

        sb.append("\n");
        return sb.toString();
    }

    /** 成就分类标题 */
    private String formatTierHeader(AchievementStory.StoryTier tier) {
        // The switch covers all four tier constants with no default. Adding a tier constant
        // requires a case here and in getTierColor.
        return switch (tier) {
            case DUST_SEALED -> "§8【尘封】§r";
            case GLIMMER -> "§9【微光】§r";
            case BRIGHT_CANDLE -> "§4【明烛】§r";
            case RADIANCE -> "§5【辉光】§r";
        };
    }

    /**
     * 格式化成就故事条目（含回响名称和效果）
     * 格式：[状态] 故事名
     *      → 触发条件
     *      回响名称 效果 [✓]
     */
    private String formatAchievementEntry(AchievementEntry entry) {
        StringBuilder sb = new StringBuilder();

        String icon = entry.unlocked ? "§2✓" : "§8✗";
        // A locked entry always gets grey §8, whatever its tier.
        String titleColor = getTierColor(entry.tier, entry.unlocked);
        // Ownership is shown separately from unlock state. An entry can be locked yet show the
        // check if the echo is in the inventory.
        String obtainedMark = entry.hasEcho ? " §2✓" : "";
        sb.append(icon).append(" ").append(titleColor).append(entry.name).append("§r\n");
        sb.append("   §8→ ").append(entry.trigger).append("§r\n");
        // 回响名称 + 效果：让玩家知道这个故事的回响是什么
        sb.append("   §8").append(entry.relicName).append(" §3").append(entry.relicEffect).append(obtainedMark).append("§r\n\n");

        return sb.toString();
    }

    /** 根据层次获取颜色代码（已解锁时） */
    private String getTierColor(AchievementStory.StoryTier tier, boolean unlocked) {
        // The early return makes a locked DUST_SEALED entry and an unlocked one look the same
        // colour, §8.
        if (!unlocked) return "§8";
        return switch (tier) {
            case DUST_SEALED -> "§8";
            case GLIMMER -> "§9";
            case BRIGHT_CANDLE -> "§4";
            case RADIANCE -> "§5";
        };
    }

    // ========== 工具方法 ==========

    /**
     * 检查玩家背包中是否持有指定ID的回响物品
     */
    private boolean hasEchoInInventory(ServerPlayer player, String echoId) {
        // An id with no registered relic counts as not held.
        RegistryObject<Item> relicReg = ModRelics.getRelic(echoId);
        if (relicReg == null) return false;
        // A one-item stack of the relic is the comparison target for ItemStack.m_41656_ against
        // each slot.
        ItemStack target = new ItemStack(relicReg.get());
        // Loops over every slot of the player's m_150109_ container up to its m_6643_ count, and
        // returns true at the first match.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (ItemStack.m_41656_(target, player.m_150109_().m_8020_(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Fixed tooltip lines are added before the superclass lines.
        tooltip.add(Component.m_237113_("§7忆尘集——记录所有故事残响的获得方法§r"));
        tooltip.add(Component.m_237113_("§8右键翻阅，左右键翻页§r"));
        tooltip.add(Component.m_237113_("§a✓ §7已获得  §8✗ §7未获得§r"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }
}
