// Stand-in for the host (Minecraft 1.20.1 / Forge): math helpers.
package net.minecraft.util;

public class Mth {
    public static final float f_14288_ = (float) (Math.PI / 180.0);

    /**
     * Exact here; the game's sine and cosine use a lookup table instead.
     */
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float m_14189_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
