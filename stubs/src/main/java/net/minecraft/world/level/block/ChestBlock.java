// Stand-in for the host (Minecraft 1.20.1 / Forge): a chest, which a right-click opens.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends Block {
    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (level.m_7702_(pos) instanceof ChestBlockEntity chest && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(chest);
        }
        // Returns CONSUME on the client too, where Minecraft returns SUCCESS.
        return InteractionResult.CONSUME;
    }
}
