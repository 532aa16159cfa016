// Stand-in for the host (Minecraft 1.20.1 / Forge): a potion kind, named by its registry id.
package net.minecraft.world.item.alchemy;

/**
 * Holds no effects here, unlike the game's potions.
 */
public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Potion{" + name + "}";
    }
}
