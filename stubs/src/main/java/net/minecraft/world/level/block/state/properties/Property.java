// Stand-in for the host (Minecraft 1.20.1 / Forge): a named property of a block state.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public abstract T getDefault();

    @Override
    public String toString() {
        return name;
    }
}
