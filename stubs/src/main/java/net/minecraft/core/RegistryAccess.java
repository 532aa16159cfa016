// Stand-in for the host (Minecraft 1.20.1 / Forge): the registries a server holds, built-in and data-driven.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> dataRegistries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
        Registry<T> builtIn = BuiltInRegistries.byKey(key);
        if (builtIn != null) {
            return builtIn;
        }
        // Missing registries are created empty; vanilla throws.
        return (Registry<T>) dataRegistries.computeIfAbsent(key, k -> new Registry<T>(key));
    }
}
