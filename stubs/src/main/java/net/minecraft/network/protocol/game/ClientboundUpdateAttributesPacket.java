// Stand-in for the host (Minecraft 1.20.1 / Forge): server tells a client an entity's attribute values.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class ClientboundUpdateAttributesPacket implements Packet<ClientGamePacketListener> {
    public final int entityId;
    public final List<AttributeInstance> attributes;

    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
        this.entityId = entityId;
        // Live instances; the game snapshots values.
        this.attributes = List.copyOf(attributes);
    }
}
