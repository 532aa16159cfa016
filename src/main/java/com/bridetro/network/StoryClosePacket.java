/*
 * Tells the server that a player closed a story dialogue for a given entity, and whether a choice
 * was made first. The server passes this to that entity's onDialogueClosed. It works like
 * StoryChoicePacket, with a boolean in place of the choice index.
 */
package com.bridetro.network;

import com.bridetro.entity.LegendSpiritEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 玩家关闭剧情对话框的网络包。
 *
 * choiceMade 表示关闭前玩家是否已做出选择。
 */
public class StoryClosePacket {

    private final int entityId;
    private final boolean choiceMade;

    public StoryClosePacket(int entityId, boolean choiceMade) {
        this.entityId = entityId;
        this.choiceMade = choiceMade;
    }

    /**
     * An int then a boolean; decode must read them in this same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(choiceMade);
    }

    public static StoryClosePacket decode(FriendlyByteBuf buf) {
        return new StoryClosePacket(buf.readInt(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            net.minecraft.world.entity.Entity entity = player.m_9236_().m_6815_(entityId);
            // Ids that resolve to nothing or to an entity other than a LegendSpiritEntity are
            // ignored.
            if (entity instanceof LegendSpiritEntity spirit) {
                spirit.onDialogueClosed(player, choiceMade);
            }
        });
        ctx.setPacketHandled(true);
    }
}
