/*
 * Item class for story echoes whose tooltip is assembled from story data looked up by the echo id.
 * The id is the registry path with its echo_ prefix removed. Through StoryLookup, achievement
 * stories are checked before legend stories, both for the source line and for the effect line.
 * Five listed ids get artifact hint lines; every other item gets two translated generic lines. The
 * superclass tooltip lines come last.
 */
package com.bridetro.item;

import com.bridetro.story.AchievementStory;
import com.bridetro.story.StoryLookup;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 故事回响物品。
 * <p>
 * 物品提示依次显示：物品描述、来源故事名和层级、具体效果，
 * 最后是武器种子提示或通用提示。
 */
public class StoryEchoItem extends Item {

    public StoryEchoItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Null when the item has no registry key or its path lacks the echo_ prefix; in that case
        // only the lore line and the generic lines are shown.
        String echoId = getEchoId(stack);

        // 第一行：物品描述（深紫斜体）
        tooltip.add(Component.m_237115_(this.m_5524_() + ".lore")
                .m_130938_(style -> style
                        .m_131155_(true)
                        .m_131140_(ChatFormatting.DARK_PURPLE)));

        // 来源故事与具体效果（从来源故事中提取）
        if (echoId != null) {
            // Absent when neither story kind claims the id, and the line is then skipped.
            Component sourceDesc = findSourceDescription(echoId);
            if (sourceDesc != null) {
                tooltip.add(sourceDesc);
            }
            // Both null and empty effects are skipped, so no bare "◆ " line appears.
            String effectDesc = findEffectDescription(echoId);
            if (effectDesc != null && !effectDesc.isEmpty()) {
                tooltip.add(Component.m_237113_("◆ " + effectDesc)
                        .m_130938_(style -> style.m_131155_(false).m_131140_(ChatFormatting.AQUA)));
            }
        }

        // 武器种子提示 或 通用提示
        if (echoId != null && (
                "mortal_dragon_scale".equals(echoId) ||
                "mortal_nether_star_shard".equals(echoId) ||
                "mortal_sculk_core".equals(echoId) ||
                "mortal_silent_eye".equals(echoId) ||
                "mortal_alloy_essence".equals(echoId))) {
            // The default case is never taken here, since the enclosing condition admits only
            // these five ids; a switch expression over strings needs it to compile.
            String artifactName = switch (echoId) {
                case "mortal_dragon_scale" -> "终末之鳞";
                case "mortal_nether_star_shard" -> "凋零之星";
                case "mortal_sculk_core" -> "深黯之核";
                case "mortal_silent_eye" -> "静寂之刃";
                case "mortal_alloy_essence" -> "不毁之魂";
                default -> "";
            };
            // The artifact name is appended to a fixed prefix, followed by a fixed second hint
            // line.
            tooltip.add(Component.m_237113_("§7同源同质唤醒其圣—" + artifactName));
            tooltip.add(Component.m_237113_("§7若已遗失，寻远古残骸凝炼代之"));
        } else {
            // Reached for unlisted ids and also for a null echoId. The lines use translation keys,
            // unlike the literal strings in the artifact branch.
            tooltip.add(Component.m_237115_("item.bridetro.story_echo.tooltip")
                    .m_130938_(style -> style.m_131155_(false).m_131140_(ChatFormatting.GRAY)));
            tooltip.add(Component.m_237115_("item.bridetro.story_echo.tooltip2")
                    .m_130938_(style -> style.m_131155_(false).m_131140_(ChatFormatting.DARK_GRAY)));
        }

        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * 从来源故事中提取该回响的效果描述——使用 StoryLookup 进行精确 ID 匹配。
     */
    private String findEffectDescription(String echoId) {
        // 检查成就回响
        var achStory = StoryLookup.findAchievementStory(echoId);
        // If an id matched both an achievement and a legend story, the achievement effect would
        // win here, matching the order in findSourceDescription.
        if (achStory != null) {
            return achStory.getRelicEffect();
        }

        // 检查传说回响
        var legendStory = StoryLookup.findLegendStory(echoId);
        if (legendStory != null) {
            // The legend story is found by the echo id, but its effect still comes from the choice
            // whose relic id equals echoId. If no choice matches, the method falls through to
            // null.
            for (var choice : legendStory.getChoices()) {
                if (choice.relicRegistryId().equals(echoId)) {
                    return choice.relicEffect();
                }
            }
        }

        return null;
    }

    /**
     * 寻找指向该回响的来源故事，返回描述该故事的 Component。
     */
    private Component findSourceDescription(String echoId) {
        // 在成就故事中寻找——精确 ID 匹配
        var achStory = StoryLookup.findAchievementStory(echoId);
        if (achStory != null) {
            // Tier colour and display name come from the same tier, so the source line shows both
            // the tier label and its colour.
            ChatFormatting color = getTierColor(achStory.getTier());
            return Component.m_237113_("「" + achStory.getTier().getDisplayName() + "」" + achStory.getName())
                    .m_130938_(style -> style.m_131155_(false).m_131140_(color));
        }

        // 在传说故事中寻找——精确 ID 匹配
        var legendStory = StoryLookup.findLegendStory(echoId);
        if (legendStory != null) {
            // Legend sources use a fixed 「传说」 label in gold instead of a tier.
            String baseText = "「传说」" + legendStory.getTitle();
            return Component.m_237113_(baseText)
                    .m_130938_(style -> style.m_131155_(false).m_131140_(ChatFormatting.GOLD));
        }

        return null;
    }

    /**
     * 获取层级对应的颜色，方便肉眼辨识层级。
     */
    private ChatFormatting getTierColor(AchievementStory.StoryTier tier) {
        // The switch covers all four tiers with no default, so a new tier constant needs a colour
        // here.
        return switch (tier) {
            case DUST_SEALED -> ChatFormatting.GRAY;
            case GLIMMER -> ChatFormatting.BLUE;
            case BRIGHT_CANDLE -> ChatFormatting.RED;
            case RADIANCE -> ChatFormatting.LIGHT_PURPLE;
        };
    }

    /**
     * 从物品的注册ID中提取echo ID。
     * <p>
     * 例如：echo_mortal_dragon_scale → mortal_dragon_scale
     */
    private String getEchoId(ItemStack stack) {
        // A null key yields a null echo id, which suppresses the story lookups.
        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (registryName == null) return null;
        String path = registryName.m_135815_();

        // echo_* → *
        if (path.startsWith("echo_")) {
            // Drops the five characters of "echo_"; for example, echo_mortal_sculk_core becomes
            // mortal_sculk_core.
            return path.substring(5);
        }
        return null;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }
}
