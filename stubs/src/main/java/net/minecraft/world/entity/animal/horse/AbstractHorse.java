// Stand-in for the host (Minecraft 1.20.1 / Forge): a rideable horse-like animal.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** An empty hand's right-click mounts a grown horse, tamed or not, taking its facing (held items: not here). */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Unlike the game, ignores sneaking and an existing rider.
        if (m_6162_() || !player.m_21120_(hand).m_41619_()) {
            return super.m_6071_(player, hand);
        }
        player.m_146922_(m_146908_());
        player.m_146926_(m_146909_());
        player.m_7998_(this, false);
        return m_9236_().f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
