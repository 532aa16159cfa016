// Stand-in for the host (Minecraft 1.20.1 / Forge): one slot of a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private ItemStack stack = ItemStack.f_41583_;

    public ItemStack m_7993_() {
        return stack;
    }

    public void set(ItemStack stack) {
        // Only stored here; Minecraft's Slot writes through to its container.
        this.stack = stack;
    }
}
