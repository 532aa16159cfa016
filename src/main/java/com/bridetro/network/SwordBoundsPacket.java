/*
 * Sends a model bounding box measured on the client for a sword entity, identified by UUID, to the
 * server, which stores it with setModelBounds. The six floats travel as min x, y, z, then max x,
 * y, z. The server applies them only when the entity is a LifeStringPool.ImperialSwordEntity and
 * the array passes isValidBounds.
 */
package com.bridetro.network;

import com.bridetro.story.LifeStringPool;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 剑实体包围盒同步包（客户端 → 服务端）。
 * 客户端发送渲染模型边界，服务端据此更新实体的模型边界。
 */
public class SwordBoundsPacket {

    private final UUID entityUUID;
    private final float[] bounds; // [minX, minY, minZ, maxX, maxY, maxZ]

    public SwordBoundsPacket(UUID entityUUID, float[] bounds) {
        this.entityUUID = entityUUID;
        this.bounds = bounds;
    }

    /**
     * Encode reads indices 0 to 5 of bounds; decode always builds an array of exactly six.
     */
    public static void encode(SwordBoundsPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.entityUUID);
        buf.writeFloat(msg.bounds[0]);
        buf.writeFloat(msg.bounds[1]);
        buf.writeFloat(msg.bounds[2]);
        buf.writeFloat(msg.bounds[3]);
        buf.writeFloat(msg.bounds[4]);
        buf.writeFloat(msg.bounds[5]);
    }

    public static SwordBoundsPacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        float[] b = new float[6];
        for (int i = 0; i < 6; i++) b[i] = buf.readFloat();
        return new SwordBoundsPacket(uuid, b);
    }

    public static void handle(SwordBoundsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ServerLevel serverLevel = player.m_284548_();
            // The UUID is looked up only in the sender's own server level.
            Entity e = serverLevel.m_8791_(msg.entityUUID);
            if (e instanceof LifeStringPool.ImperialSwordEntity sword && isValidBounds(msg.bounds)) {
                sword.setModelBounds(msg.bounds);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Rejects null, a wrong length, NaN or infinite values, and a min above its max on any axis,
     * such as min x 1 with max x 0. A zero-size box, with min equal to max, passes.
     */
    private static boolean isValidBounds(float[] b) {
        if (b == null || b.length != 6) return false;
        for (float v : b) {
            if (!Float.isFinite(v)) return false;
        }
        return b[0] <= b[3] && b[1] <= b[4] && b[2] <= b[5];
    }
}
