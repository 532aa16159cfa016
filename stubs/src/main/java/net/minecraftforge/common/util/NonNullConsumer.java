// Stand-in for the host (Minecraft 1.20.1 / Forge): consumer of a non-null value.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
