// Stand-in for the host (Minecraft 1.20.1 / Forge): GL blend factors.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * One constant each here; the game's enums list many blend factors.
     */
    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE
    }
}
