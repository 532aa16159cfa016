/*
 * A client-to-server packet with no payload, so encode writes nothing and decode only builds a
 * fresh instance. On the server, handle queues work for the main thread. That work wraps the
 * sender in a main-hand right-click-item event and runs ModEvents.onRightClickItem with it, as if
 * the player had used an item.
 */
package com.bridetro.network;

import com.bridetro.event.ModEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S：潜行空手右键。空手时服务端收不到右键物品事件，由此包交给 ModEvents.onRightClickItem 回收法阵。
 */
public class ResonanceRecallPacket {

    public static void encode(ResonanceRecallPacket pkt, FriendlyByteBuf buf) {}

    public static ResonanceRecallPacket decode(FriendlyByteBuf buf) {
        return new ResonanceRecallPacket();
    }

    public static void handle(ResonanceRecallPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            ModEvents.onRightClickItem(new PlayerInteractEvent.RightClickItem(sp, InteractionHand.MAIN_HAND));
        });
        c.setPacketHandled(true);
    }
}
