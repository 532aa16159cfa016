/*
 * Server-to-client message that carries a book tag, a final-book flag and two sets of legend clue
 * ids used to open the nameless book. Decoding rebuilds the tag and both sets. On the client side
 * only, the handler passes the packet to the static clientHandler and does nothing while that
 * handler is null.
 */
package com.bridetro.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：打开无名之书
 * 包含传说线索上下文。
 */
public class NamelessBookPacket
{
    public final CompoundTag bookTag;
    public final boolean isFinalBook;

    // 传说线索上下文
    public final Set<String> unlockedLegends;   // 已解锁的传说线索 ID
    public final Set<String> completedLegends;  // 已完成的传说线索 ID

    // 客户端处理器
    public static Consumer<NamelessBookPacket> clientHandler = null;

    public NamelessBookPacket(CompoundTag bookTag, boolean isFinalBook,
                              Set<String> unlockedLegends, Set<String> completedLegends)
    {
        this.bookTag = bookTag;
        this.isFinalBook = isFinalBook;
        this.unlockedLegends = unlockedLegends;
        this.completedLegends = completedLegends;
    }

    // 无传说线索上下文
    public NamelessBookPacket(CompoundTag bookTag, boolean isFinalBook)
    {
        this(bookTag, isFinalBook, Set.of(), Set.of());
    }

    public static void encode(NamelessBookPacket msg, FriendlyByteBuf buf)
    {
        // Order is tag, flag, unlocked set, then completed set. Each id is written with a 32767
        // limit, and decode passes the same limit when reading.
        buf.m_130079_(msg.bookTag);
        buf.writeBoolean(msg.isFinalBook);
        buf.m_236828_(msg.unlockedLegends, (b, s) -> b.m_130072_(s, 32767));
        buf.m_236828_(msg.completedLegends, (b, s) -> b.m_130072_(s, 32767));
    }

    public static NamelessBookPacket decode(FriendlyByteBuf buf)
    {
        CompoundTag tag = buf.m_130260_();
        // A null tag read from the buffer becomes an empty CompoundTag, so clientHandler never
        // receives a null bookTag from a decoded packet.
        if (tag == null) tag = new CompoundTag();
        boolean isFinal = buf.readBoolean();
        Set<String> unlocked = buf.m_236838_(HashSet::new, b -> b.m_130136_(32767));
        Set<String> completed = buf.m_236838_(HashSet::new, b -> b.m_130136_(32767));
        return new NamelessBookPacket(tag, isFinal, unlocked, completed);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() ->
        {
            if (context.getDirection().getReceptionSide().isClient())
            {
                if (clientHandler != null)
                {
                    clientHandler.accept(this);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
