/*
 * Client-to-server request to unlock one legend clue by spending one echo dust. On the server the
 * handler loads the player's story data capability and refuses clues already unlocked and players
 * holding no dust. It then removes one dust, records the unlock and sends NamelessBookSyncPacket
 * so the client gets the new state.
 */
package com.bridetro.network;

import com.bridetro.init.ModItems;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 传说线索解锁包（C→S）
 * 玩家使用回响之尘解锁某个传说线索时发送到服务端
 */
public class LegendClueUnlockPacket
{
    private final String legendId;

    public LegendClueUnlockPacket(String legendId)
    {
        this.legendId = legendId;
    }

    public static void encode(LegendClueUnlockPacket msg, FriendlyByteBuf buf)
    {
        buf.m_130070_(msg.legendId);
    }

    public static LegendClueUnlockPacket decode(FriendlyByteBuf buf)
    {
        return new LegendClueUnlockPacket(buf.m_130277_());
    }

    /**
     * Every check runs before any change. Dust is taken only after the unlock state and dust count
     * pass, and the clue is recorded only after the dust is taken, so a failed check leaves both
     * inventory and story data untouched.
     */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() ->
        {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA)
                .resolve().orElse(null);
            if (data == null)
            {
                player.m_213846_(Component.m_237113_("§c 无法获取玩家数据，解锁失败§r"));
                return;
            }

            // 检查是否已解锁
            if (data.isLegendClueUnlocked(legendId))
            {
                player.m_213846_(Component.m_237113_("§7 这个传说线索已经解锁过了§r"));
                return;
            }

            // 检查是否有回响之尘
            int dustCount = countEchoDust(player);
            if (dustCount <= 0)
            {
                player.m_213846_(Component.m_237113_("§7需要 1 个回响之尘§r"));
                return;
            }

            // 消耗 1 个回响之尘
            removeEchoDust(player);

            // 解锁线索
            data.unlockLegendClue(legendId);
            player.m_213846_(Component.m_237113_("§5§l传说线索已解锁……§r"));

            // 同步到客户端
            NamelessBookSyncPacket.syncToClient(player);
        });
        context.setPacketHandled(true);
    }

    /**
     * Sums m_41613_() over every slot whose stack matches ModItems.ECHO_DUST. Example: slots
     * holding 3 and 5 dust give 8. The caller only needs the total to be positive.
     */
    private int countEchoDust(ServerPlayer player)
    {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
        {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.ECHO_DUST.get()))
            {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Takes one from the first matching slot only, calls m_6596_ on the inventory and stops, so
     * later matching slots are left alone.
     */
    private void removeEchoDust(ServerPlayer player)
    {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
        {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.ECHO_DUST.get()))
            {
                stack.m_41774_(1);
                player.m_150109_().m_6596_();
                return;
            }
        }
    }
}
