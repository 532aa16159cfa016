// Stand-in for the host (Minecraft 1.20.1 / Forge): an entity's synced fields, keyed by accessor id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new TreeMap<>();
    private final Set<Integer> dirty = new TreeSet<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int last = -1;
        if (LAST_ID_BY_CLASS.containsKey(owner)) {
            last = LAST_ID_BY_CLASS.get(owner);
        } else {
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID_BY_CLASS.containsKey(c)) {
                    last = LAST_ID_BY_CLASS.get(c);
                    break;
                }
            }
        }
        // No cap here; Minecraft throws IllegalArgumentException once the id passes 254.
        int id = last + 1;
        LAST_ID_BY_CLASS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.getId();
        if (values.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + " on " + entity);
        }
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        int id = accessor.getId();
        if (!values.containsKey(id)) {
            throw new IllegalArgumentException("Unknown data id " + id + " on " + entity);
        }
        return (T) values.get(id);
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.getId();
        if (!values.containsKey(id)) {
            throw new IllegalArgumentException("Unknown data id " + id + " on " + entity);
        }
        if (!Objects.equals(values.get(id), value)) {
            // Unlike Minecraft, the entity's onSyncedDataUpdated is not called on a change.
            values.put(id, value);
            dirty.add(id);
        }
    }

    /**
     * The server's tracker: the values changed since the last call (all of them for a new copy) go to the client copy's
     * data, as the game's data packets carry them (an item stack arrives as a copy).
     */
    public void sendTo(SynchedEntityData copy, boolean all) {
        for (int id : all ? values.keySet() : dirty) {
            Object value = values.get(id);
            // The client entity's onSyncedDataUpdated is not called here either, unlike
            // Minecraft's packet handling.
            copy.values.put(id, value instanceof ItemStack stack ? stack.m_41777_() : value);
        }
        dirty.clear();
    }
}
