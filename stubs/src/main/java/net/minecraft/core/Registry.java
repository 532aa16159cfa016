// Stand-in for the host (Minecraft 1.20.1 / Forge): two-way map between ids and registered objects.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Supplier<T> defaultValue;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Supplier<T> defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Never frozen here, so additions work at any time; the game's registries throw once frozen
     * after bootstrap.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.m_135782_());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Object " + value + " already registered as " + byValue.get(value));
        }
        byLocation.put(id, value);
        byKey.put(ResourceKey.create(key, id), value);
        byValue.put(value, id);
        return value;
    }

    public T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byLocation.get(id);
        if (value == null && defaultValue != null) {
            return defaultValue.get();
        }
        return value;
    }

    /**
     * An unregistered value gives null even when a default was given, unlike the game's defaulted
     * registries, which give the default's id.
     */
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return Collections.unmodifiableMap(byKey).entrySet();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byLocation.values()).iterator();
    }
}
