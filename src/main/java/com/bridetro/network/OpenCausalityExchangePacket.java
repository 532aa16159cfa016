/*
 * Sends causality-exchange NBT to the client together with a flag saying whether to open its
 * screen. On receipt, handle queues work that passes the packet to the static clientHandler only
 * on the client side and only when a handler has been set; otherwise the packet is marked handled
 * and dropped.
 */
package com.bridetro.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Передаёт клиенту данные обмена причинностью и флаг открытия его экрана.
 */
public class OpenCausalityExchangePacket {

    public final CompoundTag causalityData;
    public final boolean openScreen;

    public OpenCausalityExchangePacket(CompoundTag causalityData) {
        // Defaults openScreen to true, so callers that pass only the data ask for the screen to
        // open.
        this(causalityData, true);
    }

    public OpenCausalityExchangePacket(CompoundTag causalityData, boolean openScreen) {
        this.causalityData = causalityData;
        this.openScreen = openScreen;
    }

    public static void encode(OpenCausalityExchangePacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.causalityData);
        // The boolean follows the tag, matching decode, where the tag argument is evaluated before
        // readBoolean because Java evaluates arguments left to right.
        buf.writeBoolean(msg.openScreen);
    }

    public static OpenCausalityExchangePacket decode(FriendlyByteBuf buf) {
        return new OpenCausalityExchangePacket(buf.m_130260_(), buf.readBoolean());
    }

    public static void handle(OpenCausalityExchangePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isClient() && clientHandler != null) {
                clientHandler.accept(msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    // Клиентский обработчик
    public static Consumer<OpenCausalityExchangePacket> clientHandler = null;
}
