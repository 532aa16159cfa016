// Stand-in for the host (Minecraft 1.20.1 / Forge): a note block with its pitch; a right-click raises it by one.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class NoteBlock extends Block {
    public static final IntegerProperty f_55013_ = new IntegerProperty("note", 0, 24);

    public NoteBlock() {
        addProperty(f_55013_);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only cycles the pitch, client-side as well; Minecraft also plays the note.
        level.setBlockAndUpdate(pos, state.setValue(f_55013_, (state.m_61143_(f_55013_) + 1) % 25));
        return InteractionResult.CONSUME;
    }
}
