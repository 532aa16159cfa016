// Stand-in for the host (Minecraft 1.20.1 / Forge): the server side of a player's connection.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    /**
     * Records instead of sending.
     */
    public void m_9829_(Packet<?> packet) {
        sentPackets.add(packet);
    }
}
