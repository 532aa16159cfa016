/*
 * Sends the index of a story choice picked in a GUI, with the id of its entity, to the server. The
 * server passes both the player and the index to that entity's onStoryComplete. The packet is
 * ignored if the id does not resolve in the sender's level or resolves to something other than a
 * LegendSpiritEntity.
 */
package com.bridetro.network;

import com.bridetro.entity.LegendSpiritEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 玩家选择剧情分支的网络包。
 * 玩家在 GUI 中点击选择后，发送到服务端。
 */
public class StoryChoicePacket {

    private final int entityId;
    private final int choiceIndex;

    public StoryChoicePacket(int entityId, int choiceIndex) {
        this.entityId = entityId;
        this.choiceIndex = choiceIndex;
    }

    /**
     * Two ints in fixed order; decode reads them back in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(choiceIndex);
    }

    public static StoryChoicePacket decode(FriendlyByteBuf buf) {
        return new StoryChoicePacket(buf.readInt(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            // 通知实体处理玩家选择
            net.minecraft.world.entity.Entity entity = player.m_9236_().m_6815_(entityId);
            if (entity instanceof LegendSpiritEntity spirit) {
                // choiceIndex is passed on as received, with no range check in this class.
                spirit.onStoryComplete(player, choiceIndex);
            }
        });
        ctx.setPacketHandled(true);
    }

    // Getters
    public int getEntityId() { return entityId; }
    public int getChoiceIndex() { return choiceIndex; }
}
