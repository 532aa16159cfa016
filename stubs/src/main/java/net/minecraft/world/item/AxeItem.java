// Stand-in for the host (Minecraft 1.20.1 / Forge): an axe.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    public AxeItem(float attackDamage, Properties properties) {
        super(attackDamage, properties);
    }
}
