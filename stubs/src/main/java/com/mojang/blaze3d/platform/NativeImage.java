// Stand-in for the host (Minecraft 1.20.1 / Forge): an RGBA image held in memory.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public int m_84985_(int x, int y) {
        // No bounds check here; the game throws when x or y is out of range.
        return pixels[y * width + x];
    }
}
