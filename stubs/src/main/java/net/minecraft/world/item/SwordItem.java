// Stand-in for the host (Minecraft 1.20.1 / Forge): a sword.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(float attackDamage, Properties properties) {
        super(attackDamage, properties);
    }
}
