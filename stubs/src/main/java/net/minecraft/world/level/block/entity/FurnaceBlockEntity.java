// Stand-in for the host (Minecraft 1.20.1 / Forge): a furnace with input, fuel and result slots and its cooking progress.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends BlockEntity {
    private final ItemStack[] items = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private int cookTime;
    private int cookTimeTotal = 200;

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /**
     * The fuel slot is never read, so input cooks with no fuel here, unlike the game's furnace,
     * which only cooks while lit.
     */
    public void serverTick(ServerLevel level) {
        ItemStack input = items[0];
        if (input.m_41619_()) {
            cookTime = 0;
            return;
        }
        SmeltingRecipe recipe = null;
        for (SmeltingRecipe candidate : level.m_7654_().m_129894_().m_44013_(RecipeType.f_44108_)) {
            if (!candidate.m_7527_().isEmpty() && candidate.m_7527_().get(0).test(input)) {
                recipe = candidate;
                break;
            }
        }
        if (recipe == null) {
            cookTime = 0;
            return;
        }
        ItemStack result = recipe.m_8043_(level.m_7654_().m_206579_());
        ItemStack output = items[2];
        boolean fits = output.m_41619_() || (ItemStack.m_150942_(output, result)
                && output.m_41613_() + result.m_41613_() <= output.m_41741_());
        if (!fits) {
            return;
        }
        cookTimeTotal = recipe.getCookingTime();
        cookTime++;
        if (cookTime >= cookTimeTotal) {
            cookTime = 0;
            if (output.m_41619_()) {
                items[2] = result.m_41777_();
            } else {
                output.m_41769_(result.m_41613_());
            }
            // No used recipe is recorded, so no experience is stored, unlike the game's furnace.
            input.m_41774_(1);
        }
        m_6596_();
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.m_128405_("CookTime", cookTime);
        tag.m_128405_("CookTimeTotal", cookTimeTotal);
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (!items[i].m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("Slot", i);
                items[i].m_41739_(entry);
                list.add(entry);
            }
        }
        tag.m_128365_("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        cookTime = tag.m_128451_("CookTime");
        cookTimeTotal = tag.m_128451_("CookTimeTotal");
        for (int i = 0; i < items.length; i++) {
            items[i] = ItemStack.f_41583_;
        }
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < items.length) {
                items[slot] = ItemStack.m_41712_(entry);
            }
        }
    }
}
