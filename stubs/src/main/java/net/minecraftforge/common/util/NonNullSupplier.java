// Stand-in for the host (Minecraft 1.20.1 / Forge): supplier that never returns null.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
