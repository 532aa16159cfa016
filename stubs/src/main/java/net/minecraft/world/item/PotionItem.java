// Stand-in for the host (Minecraft 1.20.1 / Forge): a potion, drunk over 32 ticks, leaving its glass bottle.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    /** Drunk (the stand-in's potions carry no effects): the potion is used up and its bottle is left. */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player && player.m_150110_().f_35937_) {
            return stack;
        }
        stack.m_41774_(1);
        if (stack.m_41619_()) {
            return new ItemStack(Items.f_42590_);
        }
        if (entity instanceof Player player) {
            player.m_150109_().m_36054_(new ItemStack(Items.f_42590_));
        }
        return stack;
    }
}
