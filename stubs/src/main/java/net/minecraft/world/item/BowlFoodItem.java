// Stand-in for the host (Minecraft 1.20.1 / Forge): a food served in a bowl (stew), which leaves the bowl.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowlFoodItem extends Item {
    public BowlFoodItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack eaten = super.finishUsingItem(stack, level, entity);
        return entity instanceof Player player && player.m_150110_().f_35937_ ? eaten : new ItemStack(Items.f_42399_);
    }
}
