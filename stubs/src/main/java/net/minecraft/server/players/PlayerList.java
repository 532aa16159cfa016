// Stand-in for the host (Minecraft 1.20.1 / Forge): the players logged in to a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            player.m_9236_().m_7967_(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.m_9236_().removeEntity(player);
    }

    /** Keeps a leaving player's data (as the game writes playerdata/<uuid>.dat). */
    public void savePlayer(ServerPlayer player) {
        // Held in memory only, so nothing outlives the run, unlike the game's file.
        saved.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
    }

    /** Gives a joining player the data saved when it last left, if any. */
    public void loadPlayer(ServerPlayer player) {
        CompoundTag tag = saved.get(player.m_20148_());
        if (tag != null) {
            player.m_20258_(tag);
        }
    }
}
