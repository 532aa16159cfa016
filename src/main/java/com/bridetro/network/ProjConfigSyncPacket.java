/*
 * Receives a player's projection settings from the client and stores them in that player's
 * persistent data, then answers with the stored values. The client builds the packet through one
 * of two constructors, encode and decode move it across the wire in a fixed field order, and
 * handle applies it on the server. A packet with an empty arsenal id updates only the global
 * rotation, offset and view-compensation values. A packet with an id updates only one Arsenal
 * entry, and only if that id is already stored or matches a tool or weapon in the player's
 * inventory.
 */
package com.bridetro.network;

import com.bridetro.story.LifeStringPool;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: конфигурация проекции (поворот, смещения, компенсация вида) и, при наличии, одна запись Арсенала.
 * Сервер сохраняет параметры в PersistentData игрока и отвечает {@link ProjConfigSyncReplyPacket}.
 */
public class ProjConfigSyncPacket {

    /**
     * Rotation and offset values shared by both uses of the packet; handle writes them to the
     * global keys only when no Arsenal id is present.
     */
    public final float rotX;
    public final float rotY;
    public final float rotZ;
    public final float offsetLeftRight;
    public final float offsetForward;
    public final float offsetUpDown;
    public final boolean vcEnabled;

    // Необязательная запись Арсенала; пустой id означает, что записи нет.
    public final String arsenalEntryId;
    /**
     * May be null; a packet with a non-empty id but a null entry changes nothing on the server and
     * still gets a reply.
     */
    public final CompoundTag arsenalEntry;

    public ProjConfigSyncPacket(float rotX, float rotY, float rotZ,
                                float offsetLeftRight, float offsetForward, float offsetUpDown,
                                boolean vcEnabled) {
        // Uses an empty id and a null entry, so encode writes the presence flag as false and sends
        // no Arsenal data.
        this(rotX, rotY, rotZ, offsetLeftRight, offsetForward, offsetUpDown, vcEnabled, "", null);
    }

    public ProjConfigSyncPacket(float rotX, float rotY, float rotZ,
                                float offsetLeftRight, float offsetForward, float offsetUpDown,
                                boolean vcEnabled,
                                String arsenalEntryId, CompoundTag arsenalEntry) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.offsetLeftRight = offsetLeftRight;
        this.offsetForward = offsetForward;
        this.offsetUpDown = offsetUpDown;
        this.vcEnabled = vcEnabled;
        // A null id becomes empty, so every later isEmpty check can run without a null check.
        this.arsenalEntryId = arsenalEntryId != null ? arsenalEntryId : "";
        this.arsenalEntry = arsenalEntry;
    }

    /**
     * The write order must match decode exactly: six floats, the view-compensation boolean, the
     * presence flag, then the id and the tag only when the flag is true.
     */
    public static void encode(ProjConfigSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeFloat(pkt.rotX);
        buf.writeFloat(pkt.rotY);
        buf.writeFloat(pkt.rotZ);
        buf.writeFloat(pkt.offsetLeftRight);
        buf.writeFloat(pkt.offsetForward);
        buf.writeFloat(pkt.offsetUpDown);
        buf.writeBoolean(pkt.vcEnabled);
        // Флаг наличия записи Арсенала.
        buf.writeBoolean(!pkt.arsenalEntryId.isEmpty());
        if (!pkt.arsenalEntryId.isEmpty()) {
            buf.m_130070_(pkt.arsenalEntryId);
            buf.m_130079_(pkt.arsenalEntry);
        }
    }

    /**
     * A false flag means nothing follows the flags, so the short constructor is used and the id
     * ends up empty.
     */
    public static ProjConfigSyncPacket decode(FriendlyByteBuf buf) {
        float rotX = buf.readFloat();
        float rotY = buf.readFloat();
        float rotZ = buf.readFloat();
        float offLR = buf.readFloat();
        float offFB = buf.readFloat();
        float offUD = buf.readFloat();
        boolean vc = buf.readBoolean();
        boolean hasArsenal = buf.readBoolean();
        if (hasArsenal) {
            String id = buf.m_130277_();
            CompoundTag entry = buf.m_130260_();
            return new ProjConfigSyncPacket(rotX, rotY, rotZ, offLR, offFB, offUD, vc, id, entry);
        }
        return new ProjConfigSyncPacket(rotX, rotY, rotZ, offLR, offFB, offUD, vc);
    }

    public static void handle(ProjConfigSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // enqueueWork defers the body, so the player data is touched from the queued task rather
        // than from the network handler itself.
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // With no sender, nothing is stored and no reply is sent.
            if (sp == null) return;
            CompoundTag data = sp.getPersistentData();
            // Глобальные параметры пишет только пакет без записи Арсенала.
            if (pkt.arsenalEntryId.isEmpty()) {
                data.m_128347_("bridetro.proj_rot_x", pkt.rotX);
                data.m_128347_("bridetro.proj_rot_y", pkt.rotY);
                data.m_128347_("bridetro.proj_rot_z", pkt.rotZ);
                data.m_128347_("bridetro.proj_offset_lr", pkt.offsetLeftRight);
                data.m_128347_("bridetro.proj_offset_fb", pkt.offsetForward);
                data.m_128347_("bridetro.proj_offset_ud", pkt.offsetUpDown);
                data.m_128379_("bridetro.proj_view_compensation", pkt.vcEnabled);
            }

            // Запись Арсенала кладётся в тег Арсенала игрока под своим id: только для уже записанного
            // предмета или оружия из инвентаря игрока, и только с известными ключами записи.
            if (!pkt.arsenalEntryId.isEmpty() && pkt.arsenalEntry != null) {
                CompoundTag arsenal = LifeStringPool.getOrCreateArsenalTag(sp);
                boolean known = arsenal.m_128441_(pkt.arsenalEntryId);
                // The scan stops at the first matching stack, and it is skipped entirely when the
                // id is already in the Arsenal tag.
                for (int i = 0; i < sp.m_150109_().m_6643_() && !known; i++) {
                    ItemStack stack = sp.m_150109_().m_8020_(i);
                    known = LifeStringPool.isToolOrWeapon(stack) && pkt.arsenalEntryId.equals(LifeStringPool.getArsenalItemId(stack));
                }
                if (known) {
                    // A fresh tag is built so that only the six transform values, hidden, lastUsed
                    // and, under its own check, name are kept. Any other keys sent by the client
                    // are dropped.
                    CompoundTag entry = new CompoundTag();
                    for (String key : new String[] {"rotX", "rotY", "rotZ", "offLR", "offFB", "offUD"}) {
                        entry.m_128350_(key, pkt.arsenalEntry.m_128457_(key));
                    }
                    entry.m_128379_("hidden", pkt.arsenalEntry.m_128471_("hidden"));
                    entry.m_128356_("lastUsed", pkt.arsenalEntry.m_128454_("lastUsed"));
                    if (pkt.arsenalEntry.m_128441_("name")) entry.m_128359_("name", pkt.arsenalEntry.m_128461_("name"));
                    arsenal.m_128365_(pkt.arsenalEntryId, entry);
                }
            }

            // Возвращаем клиенту сохранённые параметры проекции.
            ProjConfigRequestPacket.handle(new ProjConfigRequestPacket(), ctx);
        });
        // Marks the packet handled right away, before the queued work has run.
        c.setPacketHandled(true);
    }
}
