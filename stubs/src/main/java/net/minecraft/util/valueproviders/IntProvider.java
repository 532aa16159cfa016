// Stand-in for the host (Minecraft 1.20.1 / Forge): a source of int values (e.g. ore counts).
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
    public abstract int m_142739_();
}
