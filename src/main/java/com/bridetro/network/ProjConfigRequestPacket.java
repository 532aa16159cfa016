/*
 * Lets the client ask the server for its stored projection settings. The packet carries no data,
 * so encode writes nothing and decode returns a fresh instance. On the server, handle copies the
 * seven projection values from the sender's persistent data into a new tag and sends them back to
 * that player alone as a ProjConfigSyncReplyPacket.
 */
package com.bridetro.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C2S: клиент просит сервер прислать сохранённую конфигурацию проекции.
 */
public class ProjConfigRequestPacket {

    public static void encode(ProjConfigRequestPacket pkt, FriendlyByteBuf buf) {}

    public static ProjConfigRequestPacket decode(FriendlyByteBuf buf) {
        return new ProjConfigRequestPacket();
    }

    public static void handle(ProjConfigRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // getSender gives null when there is no sending player, and then no reply is sent.
            if (sp == null) return;
            CompoundTag pd = sp.getPersistentData();
            CompoundTag reply = new CompoundTag();
            // Only proj_rot_x is checked as a marker for the whole set. If it is absent nothing is
            // sent back, so the client must cope with getting no answer.
            if (pd.m_128441_("bridetro.proj_rot_x")) {
                // Все семь параметров проекции возвращаются одним NBT-тегом.
                reply.m_128347_("bridetro.proj_rot_x", pd.m_128459_("bridetro.proj_rot_x"));
                reply.m_128347_("bridetro.proj_rot_y", pd.m_128459_("bridetro.proj_rot_y"));
                reply.m_128347_("bridetro.proj_rot_z", pd.m_128459_("bridetro.proj_rot_z"));
                reply.m_128347_("bridetro.proj_offset_lr", pd.m_128459_("bridetro.proj_offset_lr"));
                reply.m_128347_("bridetro.proj_offset_fb", pd.m_128459_("bridetro.proj_offset_fb"));
                reply.m_128347_("bridetro.proj_offset_ud", pd.m_128459_("bridetro.proj_offset_ud"));
                reply.m_128379_("bridetro.proj_view_compensation",
                        pd.m_128471_("bridetro.proj_view_compensation"));
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ProjConfigSyncReplyPacket(reply));
            }
        });
        c.setPacketHandled(true);
    }
}
