// Stand-in for the host (Minecraft 1.20.1 / Forge): the attribute supplier of each entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // Only the player type is filled here, so getSupplier gives null for living types the game
        // covers.
        put(EntityType.f_20532_, Player.m_36340_().m_22265_());
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static void add(EntityType<?> type, Attribute attribute) {
        AttributeSupplier old = SUPPLIERS.get(type);
        AttributeSupplier.Builder builder = old != null ? new AttributeSupplier.Builder(old) : new AttributeSupplier.Builder();
        SUPPLIERS.put(type, builder.m_22266_(attribute).m_22265_());
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }
}
