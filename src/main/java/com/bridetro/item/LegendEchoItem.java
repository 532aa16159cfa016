/*
 * Defines a per-story relic item that, used on a block, re-summons that story's legend soul when
 * the clicked position matches the story. Each instance holds the story ID it answers to, which is
 * checked against StoryLocationMatcher before LegendSoulSpawner is asked to spawn. The tooltip
 * derives a second ID from the item's registry name and looks it up through StoryLookup to show
 * the matching relic's effect text. Rarity and foil are fixed regardless of the stack.
 */
package com.bridetro.item;

import com.bridetro.story.LegendSoulSpawner;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryLocationMatcher;
import com.bridetro.story.StoryLookup;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 传说回响物品
 * 在对应传说地点右键使用，可重新召唤传说之魂
 */
public class LegendEchoItem extends Item {

    /**
     * Story this item summons for; useOn requires it to be among the stories matching the clicked
     * position.
     */
    private final String storyId;
    private final String structureName;

    public LegendEchoItem(Properties properties, String storyId, String structureName) {
        super(properties);
        this.storyId = storyId;
        this.structureName = structureName;
    }

    public String getStoryId() {
        return storyId;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // 第一行：物品标题
        tooltip.add(Component.m_237113_(ChatFormatting.GOLD + "传说信物 - 重新召唤" + ChatFormatting.RESET));

        // 第二行：使用说明
        tooltip.add(Component.m_237113_(ChatFormatting.GRAY + "线索解锁后，在提示地点做对应动作召唤" + ChatFormatting.RESET));

        // 第三行：使用方式
        tooltip.add(Component.m_237113_(ChatFormatting.DARK_GRAY + "在对应传说地点右键使用" + ChatFormatting.RESET));

        // 从注册表 ID 中提取神话 ID（如 echo_hero_trial -> hero_trial）
        String echoId = getEchoId(stack);
        // A null ID, from an unregistered item or a registry path without the prefix, skips the
        // effect line entirely.
        if (echoId != null) {
            // 通过神话 ID 查找效果描述
            String effectDesc = findEffectDescription(echoId);
            // Both a missing match and an empty description leave the tooltip at its three fixed
            // custom lines.
            if (effectDesc != null && !effectDesc.isEmpty()) {
                // 第四行：传说效果
                tooltip.add(Component.m_237113_("◆ " + effectDesc)
                        .m_130938_(style -> style.m_131155_(false).m_131140_(ChatFormatting.AQUA)));
            }
        }

        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * 通过神话 ID 查找对应传说中信物的效果描述
     */
    private String findEffectDescription(String echoId) {
        // 在对应传说的选项中查找 relicRegistryId 匹配的选项
        StoryData legendStory = StoryLookup.findLegendStory(echoId);
        if (legendStory != null) {
            // Returns the effect of the first choice whose relic ID equals the derived ID, so
            // later duplicates are ignored; no legend story or no match yields null.
            for (StoryData.StoryChoice choice : legendStory.getChoices()) {
                if (choice.relicRegistryId().equals(echoId)) {
                    return choice.relicEffect();
                }
            }
        }
        return null;
    }

    /**
     * 从物品注册表名称提取神话 ID
     */
    private String getEchoId(ItemStack stack) {
        net.minecraft.resources.ResourceLocation registryName =
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (registryName == null) return null;
        String path = registryName.m_135815_();
        // The prefix is five characters long, so the substring starts at index 5; for a path of
        // echo_x the result is x.
        if (path.startsWith("echo_")) {
            return path.substring(5); // 移除 "echo_" 前缀
        }
        return null;
    }

    @Override
    public net.minecraft.world.item.Rarity m_41460_(ItemStack stack) {
        // Always epic, whatever the stack holds.
        return net.minecraft.world.item.Rarity.EPIC;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false; // 传说回响物品不发光
    }

    /**
     * 在传说地点右键使用时，生成对应的传说之魂
     */
    @Override
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();

        // The client reports success without any check so the hand swings; the real outcome is
        // decided on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS; // 客户端等待服务端处理
        }

        if (player == null || !(player instanceof ServerPlayer)) {
            return InteractionResult.FAIL;
        }

        ServerPlayer serverPlayer = (ServerPlayer) player;

        // 检查当前位置是否匹配该传说
        List<String> matchingStories = StoryLocationMatcher.findMatchingStories(level, pos);
        // Checking the location first means no spawn is attempted, and nothing is consumed, at a
        // non-matching place.
        if (!matchingStories.contains(storyId)) {
            player.m_213846_(Component.m_237113_("§c 这里不是该传说对应的地点，无法召唤§r"));
            return InteractionResult.FAIL;
        }

        // 尝试在该位置生成传说之魂
        LegendSoulSpawner.SpawnResult result = LegendSoulSpawner.tryResummonAt(
                serverPlayer, storyId, pos);

        // Only a successful spawn removes one item; on failure the spawner's own message is shown
        // and the stack stays intact.
        if (result.success()) {
            player.m_213846_(Component.m_237113_("§5§l 传说之魂已重新召唤！§r"));
            player.m_213846_(Component.m_237113_("§7 与它对话可以重新选择传说信物§r"));
            // 消耗物品
            context.m_43722_().m_41774_(1);
            return InteractionResult.SUCCESS;
        } else {
            player.m_213846_(result.message());
            return InteractionResult.FAIL;
        }
    }
}
