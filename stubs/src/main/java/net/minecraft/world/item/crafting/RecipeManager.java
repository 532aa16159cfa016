// Stand-in for the host (Minecraft 1.20.1 / Forge): holds the server's recipes by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipeManager {
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    /**
     * Recipes come only from here, not data packs as in Minecraft.
     */
    public <T> void addRecipe(RecipeType<T> type, T recipe) {
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> m_44013_(RecipeType<T> type) {
        return (List<T>) new ArrayList<>(recipes.getOrDefault(type, List.of()));
    }
}
