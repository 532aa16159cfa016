// Stand-in for the host (Minecraft 1.20.1 / Forge): an item kind.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    protected static final java.util.UUID BASE_ATTACK_DAMAGE_UUID = java.util.UUID.fromString("cb3f55d3-645c-4f38-a497-9c13a33db5cf");
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean edible;
    private final java.util.Set<TagKey<Item>> tags = new java.util.HashSet<>();

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.edible = properties.edible;
    }

    public Item m_5456_() {
        return this;
    }

    /**
     * Food always starts being used; the game first checks that the player can eat and fails
     * otherwise.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (edible) {
            player.startUsingItem(hand);
            return InteractionResultHolder.m_19098_(held);
        }
        return InteractionResultHolder.m_19096_(held);
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public boolean m_5812_(ItemStack stack) {
        return stack.m_41793_();
    }

    /**
     * Enchanting never raises rarity here; in the game an enchanted common or uncommon item shows
     * rare, and rare shows epic.
     */
    public Rarity m_41460_(ItemStack stack) {
        return rarity;
    }

    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    public String m_5524_() {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_();
    }

    public int m_8105_(ItemStack stack) {
        // Food always takes 32 ticks; the game takes 16 for fast food.
        return edible ? 32 : 0;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return edible ? UseAnim.EAT : UseAnim.NONE;
    }

    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeRemaining) {
    }

    /** The end of a use over time: food is eaten, one taken from the stack (none in creative). */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only the count drops; the game's eating also restores hunger and applies food effects.
        if (edible && !(entity instanceof Player player && player.m_150110_().f_35937_)) {
            stack.m_41774_(1);
        }
        return stack;
    }

    /** A hit on a living target with this item; tools and weapons wear (TieredItem). */
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** A block mined with this item; tools and weapons wear (TieredItem). */
    public void mineBlock(ItemStack stack, LivingEntity miner) {
    }

    public boolean m_41472_() {
        return edible;
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return Collections.emptyMap();
    }

    protected static Map<Attribute, List<AttributeModifier>> mainHandAttack(EquipmentSlot slot, double attackDamage) {
        if (slot != EquipmentSlot.MAINHAND) {
            return Collections.emptyMap();
        }
        AttributeModifier modifier = new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", attackDamage,
                AttributeModifier.Operation.ADDITION);
        return Map.of(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, List.of(modifier));
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean edible;

        /**
         * The game throws when a stack size is set after durability; this accepts it.
         */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food() {
            this.edible = true;
            return this;
        }
    }
}
