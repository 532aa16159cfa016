// Stand-in for the host (Minecraft 1.20.1 / Forge): a player's inventory: main items, armour, offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = emptyList(36);
    public final List<ItemStack> f_35975_ = emptyList(4);
    public final List<ItemStack> f_35976_ = emptyList(1);
    public int f_35977_;
    private int timesChanged;

    /**
     * Arrays.asList accepts null; the game's NonNullList rejects it.
     */
    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    private List<List<ItemStack>> compartments() {
        return List.of(f_35974_, f_35975_, f_35976_);
    }

    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> list : compartments()) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments()) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack existing = f_35974_.get(i);
            // Merging scans slots in index order; the game first tries the selected hotbar slot,
            // then the offhand.
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                f_35974_.set(i, placed);
                stack.m_41774_(moved);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    public void m_6596_() {
        timesChanged++;
    }

    /**
     * The game saves a list of tags with Slot bytes (armour from 100, offhand at 150) and keeps
     * the selection on the player as SelectedItemSlot.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (!s.m_41619_()) {
                tag.m_128365_(Integer.toString(i), s.m_41739_(new CompoundTag()));
            }
        }
        tag.m_128405_("Selected", f_35977_);
        return tag;
    }

    public void load(CompoundTag tag) {
        for (int i = 0; i < m_6643_(); i++) {
            String key = Integer.toString(i);
            m_6836_(i, tag.m_128441_(key) ? ItemStack.m_41712_(tag.m_128469_(key)) : ItemStack.f_41583_);
        }
        this.f_35977_ = tag.m_128451_("Selected");
    }
}
