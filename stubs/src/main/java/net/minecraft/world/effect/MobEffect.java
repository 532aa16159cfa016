// Stand-in for the host (Minecraft 1.20.1 / Forge): a kind of status effect, beneficial or not.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

public class MobEffect {
    private static final Map<String, MobEffect> BY_NAME = new HashMap<>();

    private final String name;
    private final boolean beneficial;

    public MobEffect(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
        BY_NAME.put(name, this);
    }

    public static MobEffect byName(String name) {
        return BY_NAME.get(name);
    }

    public boolean m_19486_() {
        return beneficial;
    }

    @Override
    public String toString() {
        return name;
    }
}
