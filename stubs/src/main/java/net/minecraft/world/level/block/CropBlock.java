// Stand-in for the host (Minecraft 1.20.1 / Forge): a growing crop with an age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty f_52244_ = new IntegerProperty("age", 0, 7);

    public CropBlock() {
        noCollision();
        addProperty(f_52244_);
    }
}
