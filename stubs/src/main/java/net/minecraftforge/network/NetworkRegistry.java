// Stand-in for the host (Minecraft 1.20.1 / Forge): creates network channels; holds the in-process client connection.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NetworkRegistry {
    private static ServerPlayer clientPlayer;

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // The version arguments are ignored here; Forge checks them when clients connect.
        return new SimpleChannel(name);
    }

    public static ServerPlayer getClientPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (clientPlayer != null && server != null) {
            ServerPlayer current = server.m_6846_().m_11259_(clientPlayer.m_20148_());
            if (current != null) {
                return current;
            }
        }
        return clientPlayer;
    }

    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }
}
