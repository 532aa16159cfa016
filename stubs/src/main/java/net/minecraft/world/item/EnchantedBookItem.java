// Stand-in for the host (Minecraft 1.20.1 / Forge): a book that stores enchantments under StoredEnchantments.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) {
        super(properties);
    }

    public static void m_41153_(ItemStack book, EnchantmentInstance instance) {
        CompoundTag root = book.m_41784_();
        ListTag list = root.m_128437_("StoredEnchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(instance.f_44947_)));
        entry.m_128405_("lvl", instance.f_44948_);
        // Always appends; the game instead raises a same-id entry to the higher level.
        list.add(entry);
        root.m_128365_("StoredEnchantments", list);
    }
}
