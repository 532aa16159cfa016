// Stand-in for the host (Minecraft 1.20.1 / Forge): a hoe.
package net.minecraft.world.item;

public class HoeItem extends TieredItem {
    public HoeItem(float attackDamage, Properties properties) {
        super(attackDamage, properties);
    }
}
