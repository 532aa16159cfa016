// Stand-in for the host (Minecraft 1.20.1 / Forge): the shared buffer whose draw is dropped.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private final BufferBuilder builder = new BufferBuilder();

    public BufferBuilder builder() {
        return builder;
    }

    /**
     * Draws nothing, unlike the game's.
     */
    public void m_85914_() {
    }
}
