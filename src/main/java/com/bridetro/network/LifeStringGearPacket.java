/*
 * Client-to-server message that stores a chosen gear id and mode on the player's life-string
 * artifact. The handler finds the first matching stack and writes both values onto it through
 * LifeStringPool. It also copies them as ints into the player's persistent data under
 * LifeString_Gear and LifeString_Mode.
 */
package com.bridetro.network;

import com.bridetro.story.ArtifactEffects;
import com.bridetro.story.LifeStringPool;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 性命的提线 - 齿轮和模式选择包
 * 客户端 → 服务端：玩家选择齿轮和模式
 */
public class LifeStringGearPacket {
    private final int gearId;
    private final int mode;

    public LifeStringGearPacket(int gearId, int mode) {
        this.gearId = gearId;
        this.mode = mode;
    }

    /**
     * Both ints are written with m_130130_ and read with m_130242_, gear first, so the order must
     * stay matched.
     */
    public static void encode(LifeStringGearPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.gearId);
        buf.m_130130_(msg.mode);
    }

    public static LifeStringGearPacket decode(FriendlyByteBuf buf) {
        return new LifeStringGearPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(LifeStringGearPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack stack = findLifeString(player);
            // When this check returns early, neither the stack nor the persistent data is written.
            if (stack.m_41619_()) return;

            // 设置齿轮和模式
            LifeStringPool.setGearOnStack(stack, msg.gearId);
            LifeStringPool.setModeOnStack(stack, msg.mode);

            // 同步到玩家 persistent data
            player.getPersistentData().m_128405_("LifeString_Gear", msg.gearId);
            player.getPersistentData().m_128405_("LifeString_Mode", msg.mode);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns the first stack whose artifact id is artifact_life_string, searching both hands in
     * InteractionHand.values() order, then f_35974_, then f_35975_. A matching stack in a hand
     * therefore wins over one elsewhere. Returns ItemStack.f_41583_ when nothing matches.
     */
    private static ItemStack findLifeString(ServerPlayer player) {
        // 手持（主手优先）
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (ArtifactEffects.getArtifactId(stack) != null && ArtifactEffects.getArtifactId(stack).equals("artifact_life_string")) {
                return stack;
            }
        }
        // 背包
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (ArtifactEffects.getArtifactId(stack) != null && ArtifactEffects.getArtifactId(stack).equals("artifact_life_string")) {
                return stack;
            }
        }
        // 护甲栏
        for (ItemStack stack : player.m_150109_().f_35975_) {
            if (ArtifactEffects.getArtifactId(stack) != null && ArtifactEffects.getArtifactId(stack).equals("artifact_life_string")) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
