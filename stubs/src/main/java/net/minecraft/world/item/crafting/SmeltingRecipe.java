// Stand-in for the host (Minecraft 1.20.1 / Forge): a furnace recipe, one ingredient to one result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe {
    /**
     * The id and experience have no getters, unlike Minecraft's getId and getExperience.
     */
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public List<Ingredient> m_7527_() {
        return List.of(ingredient);
    }

    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }

    public int getCookingTime() {
        return cookingTime;
    }
}
