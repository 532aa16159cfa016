/*
 * Carries a projection-settings tag from server to client, written and read as a single tag.
 * handle runs on the receiving side's work queue and passes the packet to the static clientHandler
 * only on the client, and only once that handler has been assigned.
 */
package com.bridetro.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C reply: сервер вернул снимок конфигурации проекции.
 */
public class ProjConfigSyncReplyPacket {

    public final CompoundTag data;

    /**
     * Stays null until client code assigns it, and while it is null every reply is dropped.
     */
    public static Consumer<ProjConfigSyncReplyPacket> clientHandler = null;

    public ProjConfigSyncReplyPacket(CompoundTag data) {
        this.data = data;
    }

    public static void encode(ProjConfigSyncReplyPacket pkt, FriendlyByteBuf buf) {
        buf.m_130079_(pkt.data);
    }

    public static ProjConfigSyncReplyPacket decode(FriendlyByteBuf buf) {
        return new ProjConfigSyncReplyPacket(buf.m_130260_());
    }

    public static void handle(ProjConfigSyncReplyPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isClient() && clientHandler != null) {
                clientHandler.accept(pkt);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
