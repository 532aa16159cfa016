/*
 * Server-to-client message carrying an entity id, a circle count and a remaining tick count. On
 * receipt each packet is handed to the static clientHandler. That handler stays null until
 * assigned, and packets arriving while it is null have no effect.
 */
package com.bridetro.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 死刑判决大剑 - 诅咒圈层数同步包（S→C）
 * 服务端 → 客户端：同步当前死刑诅咒的圈层数和剩余 tick。
 */
public class DeathSentenceCirclePacket
{
    public final int entityId;
    public final int circleCount;       // 当前圈层数
    public final long remainingTicks;   // 剩余 tick 数（用于显示倒计时）

    // 客户端处理器
    public static Consumer<DeathSentenceCirclePacket> clientHandler = null;

    public DeathSentenceCirclePacket(int entityId, int circleCount, long remainingTicks)
    {
        this.entityId = entityId;
        this.circleCount = circleCount;
        this.remainingTicks = remainingTicks;
    }

    /**
     * All three values are written through m_130130_ and read back through m_130242_ in the same
     * order. remainingTicks is cast to int before writing and widened back to long by the
     * constructor.
     */
    public static void encode(DeathSentenceCirclePacket msg, FriendlyByteBuf buf)
    {
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.circleCount);
        buf.m_130130_((int)msg.remainingTicks);
    }

    public static DeathSentenceCirclePacket decode(FriendlyByteBuf buf)
    {
        int entityId = buf.m_130242_();
        int circleCount = buf.m_130242_();
        int remainingTicks = buf.m_130242_();
        return new DeathSentenceCirclePacket(entityId, circleCount, remainingTicks);
    }

    public static void handle(DeathSentenceCirclePacket msg, Supplier<NetworkEvent.Context> ctx)
    {
        ctx.get().enqueueWork(() ->
        {
            // 仅在客户端执行
            if (ctx.get().getDirection().getReceptionSide().isClient())
            {
                if (clientHandler != null)
                {
                    clientHandler.accept(msg);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
