// Stand-in for the host (Minecraft 1.20.1 / Forge): a player's hunger level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int m_38702_() {
        return foodLevel;
    }

    public void m_38705_(int foodLevel) {
        // Clamped to 0..20 here; Minecraft stores the level as given.
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }
}
