/*
 * Defines an item whose constructor fixes its own properties and whose tooltip hook adds five
 * fixed lines of flavour text above whatever the base item appends.
 */
package com.bridetro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 因果之枝：史诗稀有度、不可堆叠的物品。
 */
public class CausalityBranchItem extends Item {

    public CausalityBranchItem() {
        // Builds its own properties instead of taking them from the caller, setting epic rarity
        // and a stack size of one.
        super(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(ChatFormatting.GRAY + "我是所有遗憾的终局，所有因果的闭环，所有传说的最后一笔。" + ChatFormatting.RESET));
        tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + "「万物」万因归寂" + ChatFormatting.RESET));
        tooltip.add(Component.m_237113_(ChatFormatting.AQUA + "◆ 幸运+3" + ChatFormatting.RESET));
        // Unlike the lines above, these two carry their grey colour as inline section-sign codes
        // in the text itself, not through ChatFormatting.
        tooltip.add(Component.m_237113_("§7同源同质唤醒其圣—因果之环"));
        tooltip.add(Component.m_237113_("§7若已遗失，寻远古残骸凝炼代之"));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
