// Stand-in for the host (Minecraft 1.20.1 / Forge): a message to the side whose listener is T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
