// Stand-in for the host (Minecraft 1.20.1 / Forge): a kind of recipe.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
    public static final RecipeType<SmeltingRecipe> f_44108_ = new RecipeType<>("smelting");

    private final String name;

    public RecipeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
