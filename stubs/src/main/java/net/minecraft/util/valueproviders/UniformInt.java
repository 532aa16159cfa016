// Stand-in for the host (Minecraft 1.20.1 / Forge): an int between two bounds (only its least is read here).
package net.minecraft.util.valueproviders;

public class UniformInt extends IntProvider {
    private final int min;

    public UniformInt(int min, int max) {
        this.min = min;
    }

    @Override
    public int m_142739_() {
        return min;
    }
}
