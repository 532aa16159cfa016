// Stand-in for the host (Minecraft 1.20.1 / Forge): a tool or weapon that hits harder in the main hand.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class TieredItem extends Item {
    private final float attackDamage;

    public TieredItem(float attackDamage, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
    }

    @Override
    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return mainHandAttack(slot, attackDamage);
    }
}
