// Stand-in for the host (Minecraft 1.20.1 / Forge): base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number value();

    public double m_7061_() {
        return value().doubleValue();
    }

    public byte m_7063_() {
        return value().byteValue();
    }

    @Override
    public String m_7916_() {
        // Bare number text here, as "1"; Minecraft gives SNBT with a type suffix, as "1b".
        return value().toString();
    }

    @Override
    public String toString() {
        return m_7916_();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value().equals(((NumericTag) o).value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }
}
