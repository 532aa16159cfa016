// Stand-in for the host (Minecraft 1.20.1 / Forge): a server level's chunk source, holding chunk-loading tickets.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final List<Ticket> tickets = new ArrayList<>();

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // Only recorded; the game passes tickets to its distance manager, which loads chunks
        // around pos.
        tickets.add(new Ticket(type, pos, distance, value));
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.remove(new Ticket(type, pos, distance, value));
    }

    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {
        @Override
        public boolean equals(Object o) {
            return o instanceof Ticket t && t.type == type && t.pos.equals(pos) && t.distance == distance
                    && Objects.equals(t.value, value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(System.identityHashCode(type), pos, distance, value);
        }
    }
}
