/*
 * Defines a spawn-egg style item that, used on a block on the server, creates a LegendSpiritEntity
 * at or beside the clicked block, facing a random direction, and removes one item. It also stores
 * two colours returned by layer index, and adds two fixed tooltip lines.
 */
package com.bridetro.item;

import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.init.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 传说之灵刷怪蛋物品
 */
public class LegendSoulSpawnEggItem extends Item {

    private final int primaryColor;
    private final int secondaryColor;

    public LegendSoulSpawnEggItem(int primaryColor, int secondaryColor, Properties properties) {
        super(properties);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();

        // On the client it returns success without spawning; only the server creates the entity.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.FAIL;
        }

        BlockPos pos = context.m_8083_();
        Direction direction = context.m_43719_();

        // 计算生成位置
        BlockState blockState = level.m_8055_(pos);
        BlockPos spawnPos;

        // A block with an empty collision shape, such as tall grass, is used in place as the spawn
        // position; a solid block sends the spirit one block out on the clicked face, e.g.
        // clicking the top face of a block at y 64 gives y 65.
        if (blockState.m_60812_(level, pos).m_83281_()) {
            spawnPos = pos;
        } else {
            spawnPos = pos.m_121945_(direction);
        }

        // 生成传说之灵
        EntityType<LegendSpiritEntity> entityType = ModEntities.LEGEND_SPIRIT.get();
        LegendSpiritEntity entity = entityType.m_20615_(serverLevel);

        // A null from the entity factory falls through to FAIL and leaves the stack untouched.
        if (entity != null) {
            entity.m_20219_(Vec3.m_82539_(spawnPos));
            // Random yaw in the range 0 to just under 360 degrees, taken from the level's random
            // source.
            entity.m_146922_(level.m_213780_().m_188501_() * 360.0F);

            serverLevel.m_47205_(entity);
            level.m_142346_(player, GameEvent.f_157810_, spawnPos);

            // 消耗物品
            context.m_43722_().m_41774_(1);

            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§f§l 传说之灵§r"));
        tooltip.add(Component.m_237113_("§7 召唤传说之灵§r"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    public int getColor(int layer) {
        // Layer 0 gets the primary colour; every other layer index gets the secondary.
        return layer == 0 ? primaryColor : secondaryColor;
    }
}
