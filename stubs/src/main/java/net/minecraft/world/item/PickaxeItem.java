// Stand-in for the host (Minecraft 1.20.1 / Forge): a pickaxe.
package net.minecraft.world.item;

public class PickaxeItem extends TieredItem {
    public PickaxeItem(float attackDamage, Properties properties) {
        super(attackDamage, properties);
    }
}
