// Stand-in for the host (Minecraft 1.20.1 / Forge): a tool or weapon that hits harder in the main hand and wears with use.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class TieredItem extends Item {
    private final float attackDamage;

    /** attackDamage: its main-hand modifier, the kind's own plus the tier's bonus (iron sword 3 + 2), over the base 1. */
    public TieredItem(float attackDamage, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
    }

    @Override
    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return mainHandAttack(slot, attackDamage);
    }

    /** A sword wears 1 a hit, a digging tool 2. */
    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(this instanceof SwordItem ? 1 : 2, attacker);
    }

    /** A digging tool wears 1 a block, a sword 2. */
    @Override
    public void mineBlock(ItemStack stack, LivingEntity miner) {
        // Wears on every block here; the game spares blocks that break instantly.
        stack.hurtAndBreak(this instanceof SwordItem ? 2 : 1, miner);
    }
}
