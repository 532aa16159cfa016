// Stand-in for the host (Minecraft 1.20.1 / Forge): the fluid at a position (or none).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == null;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid != null && fluid.isIn(tag);
    }
}
