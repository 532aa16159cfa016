// Stand-in for the host (Minecraft 1.20.1 / Forge): a player on the server, with its connection and server.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    /** Each inventory slot as the client was last sent it; a new player has sent nothing yet. */
    private ItemStack[] sentSlots;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // As on an offline-mode server, the UUID depends only on the name.
        this.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** The server's slot sync each tick: a slot changed since last sent reaches the client's player, as a copy. */
    public void sendSlotChanges(Player client) {
        Inventory inventory = m_150109_();
        if (sentSlots == null) {
            sentSlots = new ItemStack[inventory.m_6643_()];
        }
        for (int i = 0; i < sentSlots.length; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (sentSlots[i] == null || !ItemStack.m_150942_(sentSlots[i], stack)
                    || sentSlots[i].m_41613_() != stack.m_41613_()) {
                sentSlots[i] = stack.m_41777_();
                client.m_150109_().m_6836_(i, stack.m_41777_());
            }
        }
    }

    /** Opens a container's screen: a loot table it still has is unpacked first, then PlayerContainerEvent.Open. */
    public void openMenu(RandomizableContainerBlockEntity container) {
        // No menu opens here, unlike the game.
        container.unpackLootTable(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this));
    }
}
