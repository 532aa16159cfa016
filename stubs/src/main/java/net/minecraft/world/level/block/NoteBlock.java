// Stand-in for the host (Minecraft 1.20.1 / Forge): a note block with its pitch.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NoteBlock extends Block {
    public static final IntegerProperty f_55013_ = new IntegerProperty("note", 0, 24);

    public NoteBlock() {
        addProperty(f_55013_);
    }
}
