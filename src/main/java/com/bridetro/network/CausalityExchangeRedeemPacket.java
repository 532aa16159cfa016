/*
 * Client-to-server request to redeem one recorded item for causality value. The server matches the
 * sent key and price against the player's recorded entries and checks the player's current value
 * against that price. It then calls CausalityPool.redeemItem and reports each outcome to the
 * player through a colored message.
 */
package com.bridetro.network;

import com.bridetro.story.CausalityPool;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 因果兑换 - 兑换请求包（C→S）
 * 玩家在兑换界面点击兑换按钮后发送，服务端执行兑换并返回结果。
 */
public class CausalityExchangeRedeemPacket
{
    private final String itemKey;
    private final int price;

    public CausalityExchangeRedeemPacket(String itemKey, int price)
    {
        this.itemKey = itemKey;
        this.price = price;
    }

    /**
     * Writes the key, then the price. decode reads them in the same order, so the two methods must
     * change together.
     */
    public static void encode(CausalityExchangeRedeemPacket msg, FriendlyByteBuf buf)
    {
        buf.m_130070_(msg.itemKey);
        buf.writeInt(msg.price);
    }

    public static CausalityExchangeRedeemPacket decode(FriendlyByteBuf buf)
    {
        return new CausalityExchangeRedeemPacket(buf.m_130277_(), buf.readInt());
    }

    public static void handle(CausalityExchangeRedeemPacket msg, Supplier<NetworkEvent.Context> ctx)
    {
        // Lookup and redemption run as queued work on the server's main thread rather than on the
        // network thread. setPacketHandled is set right after queuing.
        ctx.get().enqueueWork(() ->
        {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // 验证兑换数据
            List<CausalityPool.RecordedItemEntry> recorded = CausalityPool.getRecordedItems(player);
            CausalityPool.RecordedItemEntry target = null;
            for (CausalityPool.RecordedItemEntry entry : recorded)
            {
                // Both key and price must match. A request whose price differs from the recorded
                // entry is treated as not found rather than redeemed at the sent price.
                if (entry.itemKey().equals(msg.itemKey) && entry.price() == msg.price)
                {
                    target = entry;
                    break;
                }
            }

            if (target == null)
            {
                player.m_5661_(Component.m_237113_("§c§l 兑换失败：物品未找到！"), true);
                return;
            }

            // 验证因果值是否足够
            int currentValue = CausalityPool.getCausalityValue(player);
            // Example: a price of 8 against a current value of 5 fails here and reports needing 8
            // while holding 5. With 8 or more the request goes on to redeemItem, and a false
            // result from it gives the generic failure message.
            if (currentValue < target.price())
            {
                player.m_5661_(Component.m_237113_(
                    "§c§l 因果值不足！需要 " + target.price() + " 层，当前有 " + currentValue + " 层"), true);
                return;
            }

            // 执行兑换
            if (CausalityPool.redeemItem(player, target))
            {
                player.m_5661_(Component.m_237113_(
                    "§a§l ✦ 执念兑换成功！获得 " + target.itemName()), true);
            }
            else
            {
                player.m_5661_(Component.m_237113_("§c§l 兑换失败！"), true);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
