/*
 * Carries a list of loot-table path strings from client to server. encode and decode must stay
 * symmetric, writing and reading the one list field in the same order. handle passes the decoded
 * list, together with the sending player, to CausalityPool.recastChests.
 */
package com.bridetro.network;

import com.bridetro.story.CausalityPool;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 因果重铸 - 重铸请求包（C→S）
 * 玩家在兑换界面确认重铸后发送选中的战利品表路径，检查、扣费和提示都由 CausalityPool.recastChests 完成。
 */
public class CausalityRecastPacket
{
    private final List<String> lootTablePaths;

    public CausalityRecastPacket(List<String> lootTablePaths)
    {
        this.lootTablePaths = lootTablePaths;
    }

    public static void encode(CausalityRecastPacket msg, FriendlyByteBuf buf)
    {
        buf.m_236828_(msg.lootTablePaths, FriendlyByteBuf::m_130070_);
    }

    public static CausalityRecastPacket decode(FriendlyByteBuf buf)
    {
        return new CausalityRecastPacket(buf.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_));
    }

    public static void handle(CausalityRecastPacket msg, Supplier<NetworkEvent.Context> ctx)
    {
        // The recast changes world and player state, so it is queued onto the server thread
        // instead of running on the network thread that delivered the packet.
        ctx.get().enqueueWork(() ->
        {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            CausalityPool.recastChests(player, msg.lootTablePaths);
        });
        ctx.get().setPacketHandled(true);
    }
}
