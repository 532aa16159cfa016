// Stand-in for the host (Minecraft 1.20.1 / Forge): reads a stack's enchantments and picks random ones (any for a book).
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    public static float m_44833_(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) {
                bonus += enchantment.getDamageBonus(entry.m_128451_("lvl"), mobType);
            }
        }
        return bonus;
    }

    public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int levels, boolean treasure) {
        List<Enchantment> candidates = new ArrayList<>();
        int total = 0;
        for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS.getValues()) {
            if ((enchantment.m_6081_(stack) || stack.m_150930_(Items.f_42517_)) && (treasure || !enchantment.m_6591_())) {
                candidates.add(enchantment);
                total += enchantment.m_44699_().getWeight();
            }
        }
        List<EnchantmentInstance> chosen = new ArrayList<>();
        if (total <= 0 || levels <= 0) {
            return chosen;
        }
        // At most one enchantment, picked by rarity weight, with level levels*max/30 clamped to
        // 1..max (levels 12 and max 5 give 2); Minecraft uses enchantability and cost ranges and
        // may add more.
        int roll = random.m_188503_(total);
        for (Enchantment enchantment : candidates) {
            roll -= enchantment.m_44699_().getWeight();
            if (roll < 0) {
                int level = Math.max(1, Math.min(enchantment.m_44702_(), levels * enchantment.m_44702_() / 30));
                chosen.add(new EnchantmentInstance(enchantment, level));
                break;
            }
        }
        return chosen;
    }
}
