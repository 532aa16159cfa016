// Stand-in for the host (Minecraft 1.20.1 / Forge): buffers by render type; drawing is dropped.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Never ends a batch when the type changes, unlike the game.
            return open.computeIfAbsent(type, t -> new BufferBuilder());
        }

        private int drawnVertices;

        public void m_109912_(RenderType type) {
            BufferBuilder builder = open.remove(type);
            if (builder != null) {
                drawnVertices += builder.vertexCount();
            }
        }

        public void m_109911_() {
            open.values().forEach(builder -> drawnVertices += builder.vertexCount());
            open.clear();
        }

        /** Vertices drawn so far: each batch counts when it ends (the drawing itself is dropped). */
        public int drawnVertices() {
            return drawnVertices;
        }
    }
}
