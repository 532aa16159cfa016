// Stand-in for the host (Minecraft 1.20.1 / Forge): the attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Map.Entry<Attribute, Double> e : supplier.baseValues().entrySet()) {
            instances.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue()));
        }
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.get(attribute);
    }

    public boolean m_22171_(Attribute attribute) {
        return instances.containsKey(attribute);
    }



    /**
     * The game saves a list of tags, each naming its attribute by registry id; this stub writes
     * one compound keyed by description id instead.
     */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        for (AttributeInstance inst : instances.values()) {
            CompoundTag one = new CompoundTag();
            one.m_128347_("Base", inst.m_22115_());
            CompoundTag mods = new CompoundTag();
            for (AttributeModifier m : inst.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_());
                mt.m_128405_("Operation", m.m_22217_().ordinal());
                mods.m_128365_(m.m_22209_().toString(), mt);
            }
            one.m_128365_("Modifiers", mods);
            out.m_128365_(inst.m_22099_().m_22087_(), one);
        }
        return out;
    }

    public void load(CompoundTag tag) {
        for (AttributeInstance inst : instances.values()) {
            String key = inst.m_22099_().m_22087_();
            if (!tag.m_128441_(key)) {
                continue;
            }
            CompoundTag one = tag.m_128469_(key);
            inst.m_22100_(one.m_128459_("Base"));
            CompoundTag mods = one.m_128469_("Modifiers");
            for (String id : mods.m_128431_()) {
                CompoundTag mt = mods.m_128469_(id);
                AttributeModifier.Operation op = AttributeModifier.Operation.values()[mt.m_128451_("Operation")];
                // Loaded modifiers become transient here, so a later save drops them; the game
                // re-adds them as permanent.
                inst.m_22118_(new AttributeModifier(UUID.fromString(id), mt.m_128461_("Name"), mt.m_128459_("Amount"), op));
            }
        }
    }
}
