/*
 * Carries a player's two legend sets from server to client. syncToClient reads them from the
 * player's story-data capability, copies them into new HashSets and sends the packet to that
 * player alone over ModNetwork.CHANNEL. encode and decode handle the sets in the same order,
 * clue-unlocked first. handle then passes both sets to ClientNamelessBookData on the receiving
 * side's work queue.
 */
package com.bridetro.network;

import com.bridetro.client.ClientNamelessBookData;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * NamelessBookSyncPacket — S2C.
 * Синхронизирует наборы легенд с открытой подсказкой и завершённых легенд
 * с сервера на клиент.
 */
public class NamelessBookSyncPacket {

    private final Set<String> clueUnlockedLegends;
    private final Set<String> completedLegends;

    public NamelessBookSyncPacket(Set<String> clueUnlocked, Set<String> completed) {
        this.clueUnlockedLegends = clueUnlocked;
        this.completedLegends     = completed;
    }

    public static void syncToClient(ServerPlayer player) {
        // resolve().orElse(null) turns an absent capability into null, so a player without story
        // data gets no packet at all.
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA)
                .resolve().orElse(null);
        if (data == null) return;

        // The new HashSets give the packet its own snapshot, independent of later changes to the
        // sets the getters return.
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NamelessBookSyncPacket(
                        new HashSet<>(data.getClueUnlockedLegends()),
                        new HashSet<>(data.getCompletedLegends())
                )
        );
    }

    public static void encode(NamelessBookSyncPacket msg, FriendlyByteBuf buf) {
        // This order must match decode: clue-unlocked legends first, then completed ones; swapping
        // either side would swap the two sets on the client.
        buf.m_236828_(msg.clueUnlockedLegends, FriendlyByteBuf::m_130070_);
        buf.m_236828_(msg.completedLegends,    FriendlyByteBuf::m_130070_);
    }

    public static NamelessBookSyncPacket decode(FriendlyByteBuf buf) {
        Set<String> clueUnlocked = buf.m_236838_(HashSet::new, FriendlyByteBuf::m_130277_);
        Set<String> completed    = buf.m_236838_(HashSet::new, FriendlyByteBuf::m_130277_);
        return new NamelessBookSyncPacket(clueUnlocked, completed);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Both setters run inside enqueueWork, on the main thread of the receiving side rather
        // than the network thread, and in this order.
        context.enqueueWork(() -> {
            ClientNamelessBookData.setUnlockedLegends(clueUnlockedLegends);
            ClientNamelessBookData.setCompletedLegends(completedLegends);
        });
        context.setPacketHandled(true);
    }
}
