// Stand-in for the host (Minecraft 1.20.1 / Forge): a whole-number block state property.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    public IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    @Override
    public Integer getDefault() {
        return min;
    }
}
