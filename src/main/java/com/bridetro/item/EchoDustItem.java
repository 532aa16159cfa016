/*
 * Defines a throwable item: a right-click on the server spawns a PaperPlaneEntity from the player,
 * removes one item from the held stack and starts a cooldown, while the tooltip hook adds three
 * fixed descriptive lines.
 */
package com.bridetro.item;

import com.bridetro.entity.PaperPlaneEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 纸飞机物品
 * 使用时投掷一架纸飞机并消耗一个物品
 */
public class EchoDustItem extends Item {

    public EchoDustItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only the server spawns the entity, shrinks the stack and sets the cooldown, so one click
        // throws once; the 40-tick cooldown is keyed to this item, so every stack of it is
        // blocked, not just the one used.
        if (!level.f_46443_) {
            // 投掷纸飞机
            PaperPlaneEntity plane = new PaperPlaneEntity(level, player);

            // Adding the entity to the level is what makes the plane appear; without this it is
            // built but never exists in the world.
            level.m_7967_(plane);

            // 消耗物品
            stack.m_41774_(1);

            // 添加短暂冷却，防止连发
            player.m_36335_().m_41524_(this, 40); // 2秒冷却
        }

        // Returns success on the client and consume on the server, with the possibly shrunk stack
        // as the held item.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7 完成旅途的故事后获得的纸飞机§r").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("§7 用于在无名书册中解锁传说故事§r").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("§8 每个旅途的故事只能获得一个§r").m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
