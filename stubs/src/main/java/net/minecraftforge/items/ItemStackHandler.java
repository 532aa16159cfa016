// Stand-in for the host (Minecraft 1.20.1 / Forge): a fixed list of item slots with insert and extract.
package net.minecraftforge.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemStackHandler {
    /**
     * This limit is fixed here, whereas Forge's handler reads it from getSlotLimit, which
     * subclasses can override.
     */
    private static final int SLOT_LIMIT = 64;

    protected final List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        stacks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            stacks.add(ItemStack.f_41583_);
        }
    }

    private void checkSlot(int slot) {
        if (slot < 0 || slot >= stacks.size()) {
            throw new IndexOutOfBoundsException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
        }
    }

    public ItemStack getStackInSlot(int slot) {
        checkSlot(slot);
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        checkSlot(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Forge also checks isItemValid here and returns the stack untouched when it fails; this
        // stub has no such hook.
        checkSlot(slot);
        ItemStack existing = stacks.get(slot);
        int room = Math.min(SLOT_LIMIT, stack.m_41741_());
        if (!existing.m_41619_()) {
            if (!ItemStack.m_150942_(stack, existing)) {
                return stack;
            }
            room -= existing.m_41613_();
        }
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            // Forge grows the stack already in the slot; this stub stores a fresh copy of the
            // incoming stack with the summed count.
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(existing.m_41619_() ? moved : existing.m_41613_() + moved);
            stacks.set(slot, placed);
            onContentsChanged(slot);
        }
        if (moved >= stack.m_41613_()) {
            return ItemStack.f_41583_;
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - moved);
        return rest;
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) {
            return ItemStack.f_41583_;
        }
        checkSlot(slot);
        ItemStack existing = stacks.get(slot);
        if (existing.m_41619_()) {
            return ItemStack.f_41583_;
        }
        int taken = Math.min(amount, Math.min(existing.m_41613_(), existing.m_41741_()));
        ItemStack out = existing.m_41777_();
        out.m_41764_(taken);
        if (!simulate) {
            if (taken >= existing.m_41613_()) {
                stacks.set(slot, ItemStack.f_41583_);
            } else {
                ItemStack left = existing.m_41777_();
                left.m_41764_(existing.m_41613_() - taken);
                stacks.set(slot, left);
            }
            onContentsChanged(slot);
        }
        return out;
    }

    protected void onContentsChanged(int slot) {
    }
}
