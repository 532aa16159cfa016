// Stand-in for the host (Minecraft 1.20.1 / Forge): always the same int.
package net.minecraft.util.valueproviders;

public class ConstantInt extends IntProvider {
    private final int value;

    public ConstantInt(int value) {
        this.value = value;
    }

    @Override
    public int m_142739_() {
        return value;
    }
}
