// Stand-in for the host (Minecraft 1.20.1 / Forge): an enchantment kind with its rarity, levels and fitting items.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final Rarity rarity;
    private final int maxLevel;
    private final boolean treasureOnly;
    private final boolean curse;
    private final Predicate<Item> fits;

    public Enchantment(Rarity rarity, int maxLevel, boolean treasureOnly, boolean curse, Predicate<Item> fits) {
        this.rarity = rarity;
        this.maxLevel = maxLevel;
        this.treasureOnly = treasureOnly;
        this.curse = curse;
        this.fits = fits;
    }

    public Rarity m_44699_() {
        return rarity;
    }

    public int m_44702_() {
        return maxLevel;
    }

    public boolean m_6591_() {
        return treasureOnly;
    }

    public boolean m_6589_() {
        return curse;
    }

    public boolean m_6081_(ItemStack stack) {
        return !stack.m_41619_() && fits.test(stack.m_41720_());
    }

    /**
     * Gives 0 for every level and mob type here; in Minecraft, Sharpness, Smite and Bane of
     * Arthropods add damage through this method.
     */
    public float getDamageBonus(int level, MobType mobType) {
        return 0.0F;
    }

    public enum Rarity {
        COMMON(10),
        UNCOMMON(5),
        RARE(2),
        VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }
    }
}
