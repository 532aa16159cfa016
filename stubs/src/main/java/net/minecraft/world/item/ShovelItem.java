// Stand-in for the host (Minecraft 1.20.1 / Forge): a shovel.
package net.minecraft.world.item;

public class ShovelItem extends TieredItem {
    public ShovelItem(float attackDamage, Properties properties) {
        super(attackDamage, properties);
    }
}
