// Stand-in for the host (Minecraft 1.20.1 / Forge): the client side that game packets reach.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
