// Stand-in for the host (Minecraft 1.20.1 / Forge): Forge's network helpers for modded entities.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /**
     * Only wraps the entity object; Forge encodes a spawn payload packet.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        public final Entity entity;

        public SpawnEntity(Entity entity) {
            this.entity = entity;
        }
    }
}
