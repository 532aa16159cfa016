// Stand-in for the host (Minecraft 1.20.1 / Forge): the item form of a block; used on a face it places the block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block m_40614_() {
        return block;
    }

    /** Places the block against the clicked face; Forge posts EntityPlaceEvent and undoes the placing if cancelled. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // Always places beside the clicked face; Minecraft places into the clicked block itself
        // when that block is replaceable.
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        BlockState old = level.m_8055_(at);
        if (!old.m_60795_() && old.getFluidState().isEmpty()) {
            return InteractionResult.FAIL;
        }
        BlockState placed = block.m_49966_();
        level.setBlockAndUpdate(at, placed);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at, placed, level.m_8055_(context.m_8083_()), player))) {
            level.setBlockAndUpdate(at, old);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.SUCCESS;
    }
}
