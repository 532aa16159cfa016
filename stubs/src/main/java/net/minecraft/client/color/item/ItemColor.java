// Stand-in for the host (Minecraft 1.20.1 / Forge): gives an item stack's tint for a layer.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int m_92671_(ItemStack stack, int layer);
}
