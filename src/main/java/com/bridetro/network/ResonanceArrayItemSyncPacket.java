/*
 * Sends one entity's Resonance Array item tag to the client, keyed by the entity's numeric id. The
 * id is written as a fixed four-byte int, then the tag, and decode reads them back in that order.
 * handle forwards the packet to the static clientHandler on the client side when one is set.
 */
package com.bridetro.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: передаёт клиенту NBT предметов Решётки Резонанса для сущности с заданным id.
 */
public class ResonanceArrayItemSyncPacket {

    public final int entityId;
    public final CompoundTag itemsTag;

    public static Consumer<ResonanceArrayItemSyncPacket> clientHandler = null;

    public ResonanceArrayItemSyncPacket(int entityId, CompoundTag itemsTag) {
        this.entityId = entityId;
        this.itemsTag = itemsTag;
    }

    public static void encode(ResonanceArrayItemSyncPacket packet, FriendlyByteBuf buf) {
        // writeInt always takes four bytes, so decode must use readInt rather than a
        // variable-length read, or the tag that follows would be read from the wrong offset.
        buf.writeInt(packet.entityId);
        buf.m_130079_(packet.itemsTag);
    }

    public static ResonanceArrayItemSyncPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        CompoundTag itemsTag = buf.m_130260_();
        return new ResonanceArrayItemSyncPacket(entityId, itemsTag);
    }

    public static void handle(ResonanceArrayItemSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            if (context.get().getDirection().getReceptionSide().isClient() && clientHandler != null) {
                clientHandler.accept(packet);
            }
        });
        context.get().setPacketHandled(true);
    }
}
