// Stand-in for the host (Minecraft 1.20.1 / Forge): chooses which players a message is sent to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /**
     * Every server player in the entity's level except itself; Forge takes only players tracking
     * the entity.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY =
            new PacketDistributor<>(entity -> playersIn(entity.m_9236_(), entity));
    /**
     * Whole level here; Forge takes only players tracking the chunk.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK =
            new PacketDistributor<>(chunk -> playersIn(chunk.getLevel(), null));

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    private static List<ServerPlayer> playersIn(Level level, Entity except) {
        List<ServerPlayer> result = new ArrayList<>();
        for (Player p : level.m_6907_()) {
            if (p instanceof ServerPlayer sp && p != except) {
                result.add(sp);
            }
        }
        return result;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
