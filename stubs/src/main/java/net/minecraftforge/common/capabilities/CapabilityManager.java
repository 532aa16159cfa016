// Stand-in for the host (Minecraft 1.20.1 / Forge): holds one Capability per capability type name.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) byName(token.getType());
    }

    static Capability<?> byName(String name) {
        return CAPABILITIES.computeIfAbsent(name, Capability::new);
    }
}
