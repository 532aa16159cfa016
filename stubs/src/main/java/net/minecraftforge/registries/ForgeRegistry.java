// Stand-in for the host (Minecraft 1.20.1 / Forge): IForgeRegistry backed by one of the game's registries.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    public ForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    public Registry<V> registry() {
        return registry;
    }

    @Override
    public ResourceLocation getKey(V value) {
        return registry.m_7981_(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return registry.m_7745_(key);
    }

    @Override
    public Collection<V> getValues() {
        List<V> values = new ArrayList<>();
        registry.forEach(values::add);
        return Collections.unmodifiableList(values);
    }

    @Override
    public Iterator<V> iterator() {
        return registry.iterator();
    }
}
