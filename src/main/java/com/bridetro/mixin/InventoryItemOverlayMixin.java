/*
 * Runs after each container-screen slot is rendered and removes two time-stamped flags from the
 * slot's item tag once they are old enough. The flash flag holds a System.currentTimeMillis value
 * written by ItemStackMixin and is removed after 750 ms. The spark flag is compared with a counter
 * read from the client's f_91073_ field and is removed after 20 units.
 */
package com.bridetro.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 使用 Mixin 拦截 AbstractContainerScreen 的槽位渲染，
 * 清除物品上已过期的金光闪烁与修复火花标记。
 */
@Mixin(AbstractContainerScreen.class)
public class InventoryItemOverlayMixin
{
    /**
     * Injected at TAIL, so any removal happens after this frame's slot drawing has finished.
     */
    @Inject(
        method = "renderSlot",
        at = @At("TAIL")
    )
    private void onRenderSlot(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci)
    {
        ItemStack item = slot.m_7993_();
        if (item.m_41619_() || !item.m_41782_())
        {
            return;
        }

        CompoundTag tag = item.m_41783_();

        if (tag.m_128441_("UndyingSoul_GoldenGlintFlash"))
        {
            long flashTime = tag.m_128454_("UndyingSoul_GoldenGlintFlash");
            long currentTime = System.currentTimeMillis();

            // 计算时差（以毫秒为单位，与 ItemStackMixin 写入的时间戳一致）
            long diff = Math.abs(currentTime - flashTime);

            // 如果超过 750 毫秒（15 tick），清除标记
            if (diff >= 750)
            {
                // Example: a stamp of 10000 with a current time of 10700 gives a diff of 700, so
                // the flag stays. At 10750 the diff reaches 750 and the flag is removed. Math.abs
                // makes a stamp ahead of the clock count by its distance too.
                tag.m_128473_("UndyingSoul_GoldenGlintFlash");
            }
        }

        // 修复火花标记超时后清除
        if (tag.m_128441_("UndyingSoul_RepairSpark"))
        {
            long sparkTime = tag.m_128454_("UndyingSoul_RepairSpark");
            // When f_91073_ is null the current value falls back to 0, so diff becomes the stored
            // stamp's magnitude and any stamp of 20 or more is removed at once.
            long currentTime = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0;

            // 计算时差（以 tick 为单位）
            long diff = Math.abs(currentTime - sparkTime);

            // 如果超过 20 tick（约 1 秒），清除标记
            if (diff >= 20)
            {
                tag.m_128473_("UndyingSoul_RepairSpark");
            }
        }
    }
}
