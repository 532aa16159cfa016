// Stand-in for the host (Minecraft 1.20.1 / Forge): reads and writes the potion kind in a stack's tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static Potion m_43579_(ItemStack stack) {
        if (stack.m_41783_() == null || !stack.m_41783_().m_128425_("Potion", 8)) {
            return Potions.EMPTY;
        }
        ResourceLocation id = ResourceLocation.m_135820_(stack.m_41783_().m_128461_("Potion"));
        Potion potion = id == null ? null : BuiltInRegistries.f_256980_.m_7745_(id);
        return potion == null ? Potions.EMPTY : potion;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = BuiltInRegistries.f_256980_.m_7981_(potion);
        if (id != null && potion != Potions.EMPTY) {
            stack.m_41784_().m_128359_("Potion", id.toString());
        } else if (stack.m_41783_() != null) {
            stack.m_41783_().m_128473_("Potion");
        }
        return stack;
    }
}
