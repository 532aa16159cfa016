// Stand-in for the host (Minecraft 1.20.1 / Forge): which item stacks a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack never matches, though the game's empty Ingredient.of() matches it.
        return stack != null && !stack.m_41619_() && items.contains(stack.m_41720_());
    }
}
