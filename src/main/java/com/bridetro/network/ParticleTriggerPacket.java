/*
 * Tells the client to play an effect chosen by an integer code, optionally tied to an entity id, a
 * world position and one extra integer. The public constructors fill in defaults for whatever they
 * omit (entity id -1, no position with zero coordinates, extra value 0), and each goes through the
 * private full constructor. encode writes the three integers and the position flag, then the
 * coordinates only when the flag is set, and decode mirrors that order. handle forwards the packet
 * and its context to the static clientHandler on the client side when one is set.
 */
package com.bridetro.network;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C-пакет клиентских эффектов.
 * Код {@link #type} задаёт вид эффекта.
 */
public class ParticleTriggerPacket {

    // Коды причинности
    public static final int CAUSALITY_RECORD = 2;
    public static final int CAUSALITY_MIRACLE_TOUCH = 3;
    public static final int CAUSALITY_REDEEM = 4;
    public static final int CAUSALITY_RECYCLE = 5;
    
    // Коды неумирающего ядра
    public static final int UNDYING_REPAIR = 6;
    public static final int UNDYING_INSTANT_SMELT = 7;
    public static final int UNDYING_CAULDRON = 8;
    
    // Коды чешуи Края
    public static final int ENDER_SCALES_MARK = 9;
    
    // Коды иссушения
    public static final int WITHER_RESONANCE_WAVE = 10;
    /**
     * The codes are not contiguous (11, 12, 14 and 23 have no constant in this class), so a new
     * code must be checked against every constant here to stay unique.
     */
    public static final int WITHER_SENTENCE_SLAM = 13;
    
    // Коды ядра тьмы
    public static final int DARK_CORE_HEAVY_ECHO = 15;
    public static final int DARK_CORE_ORE_SPREAD = 16;
    public static final int DARK_CORE_STONE_REFINE = 17;
    public static final int DARK_CORE_YU_GONG_CRACK = 18;
    public static final int DARK_CORE_YU_GONG_TICK = 19;
    public static final int DARK_CORE_BLADE_LINE = 20;
    
    public static final int UNDYING_GOLDEN_GLINT = 21;
    public static final int UNDYING_LAVA_CURSE = 22;
    
    public static final int GIANT_POST_SPIN = 24;
    
    // Код события, id сущности (-1 — нет), необязательная точка и доп. параметр.
    public final int type;
    public final int entityId;
    public final boolean hasPos;
    public final double x, y, z;
    public final int extraInt; // универсальное доп. поле

    public ParticleTriggerPacket(int type) {
        this(type, -1, false, 0, 0, 0, 0);
    }

    public ParticleTriggerPacket(int type, int entityId) {
        this(type, entityId, false, 0, 0, 0, 0);
    }

    public ParticleTriggerPacket(int type, double x, double y, double z) {
        this(type, -1, true, x, y, z, 0);
    }

    public ParticleTriggerPacket(int type, int entityId, double x, double y, double z) {
        this(type, entityId, true, x, y, z, 0);
    }

    /**
     * Unlike the other positioned constructors, the coordinates come before entityId here,
     * followed by extraInt; the two trailing int arguments are easy to swap by mistake.
     */
    public ParticleTriggerPacket(int type, double x, double y, double z, int entityId, int extraInt) {
        this(type, entityId, true, x, y, z, extraInt);
    }

    public ParticleTriggerPacket(int type, int entityId, int extraInt) {
        this(type, entityId, false, 0, 0, 0, extraInt);
    }

    private ParticleTriggerPacket(int type, int entityId, boolean hasPos, double x, double y, double z, int extraInt) {
        this.type = type; this.entityId = entityId; this.hasPos = hasPos;
        this.x = x; this.y = y; this.z = z; this.extraInt = extraInt;
    }

    public static void encode(ParticleTriggerPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.type);
        buf.m_130130_(msg.entityId); // entityId может быть -1 (VarInt его поддерживает)
        buf.m_130130_(msg.extraInt);
        buf.writeBoolean(msg.hasPos);
        // Coordinates are written only when hasPos is true, so a packet without a position carries
        // just the three integers and the flag.
        if (msg.hasPos) {
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
        }
    }

    public static ParticleTriggerPacket decode(FriendlyByteBuf buf) {
        int type = buf.m_130242_();
        int entityId = buf.m_130242_();
        int extraInt = buf.m_130242_();
        boolean hasPos = buf.readBoolean();
        // Without a position the coordinates stay 0, the same values the public constructors use,
        // so the decoded packet matches the one that was sent.
        double x = 0, y = 0, z = 0;
        if (hasPos) {
            x = buf.readDouble();
            y = buf.readDouble();
            z = buf.readDouble();
        }
        var pkt = new ParticleTriggerPacket(type, entityId, hasPos, x, y, z, extraInt);
        return pkt;
    }

    public static void handle(ParticleTriggerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isClient() && clientHandler != null) {
                clientHandler.accept(msg, ctx);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The handler also receives the context supplier. It is null until client code assigns it, and
     * packets that arrive before then are marked handled without any effect.
     */
    public static BiConsumer<ParticleTriggerPacket, Supplier<NetworkEvent.Context>> clientHandler = null;
}
