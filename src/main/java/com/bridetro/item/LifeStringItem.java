/*
 * Defines a long-use item with no use animation whose right-click is refused while LifeStringPool
 * reports a giant construction in progress for that player.
 */
package com.bridetro.item;

import com.bridetro.story.LifeStringPool;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 巨人绳
 */
public class LifeStringItem extends LegendArtifactItem {

    public LifeStringItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 72000 ticks is an hour at 20 ticks per second, so a use never ends on its own in normal
        // play.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // 巨人构筑进行中时拒绝使用
        if (LifeStringPool.isGiantConstructing(player)) {
            return InteractionResultHolder.m_19096_(held);
        }
        return InteractionResultHolder.m_19098_(held);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeRemaining) {
        // 停止使用时不做任何处理
    }
}
