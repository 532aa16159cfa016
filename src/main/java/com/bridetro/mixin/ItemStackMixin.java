/*
 * Blocks every setDamageValue call on a stack whose tag carries the UndyingSoul_Immortal flag. It
 * stamps the time of each blocked call so InventoryItemOverlayMixin can remove that flag 750 ms
 * later.
 */
package com.bridetro.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 魂不灭之物损耗拦截 Mixin (ItemStack Level)
 * 带有 UndyingSoul_Immortal 标记的物品忽略一切耐久变更，并记录金光闪烁时间。
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {

    @Inject(method = "setDamageValue", at = @At("HEAD"), cancellable = true)
    public void onSetDamageValue(int damage, CallbackInfo ci) {
        ItemStack self = (ItemStack) (Object) this;
        if (self.m_41619_()) return;
        
        CompoundTag tag = self.m_41783_();
        if (tag == null) return;

        // Cancelling at HEAD skips the whole original method, so the damage value stays unchanged.
        // The stamp is rewritten on every blocked call, which restarts the overlay's 750 ms
        // window.
        if (tag.m_128471_("UndyingSoul_Immortal")) {
            tag.m_128356_("UndyingSoul_GoldenGlintFlash", System.currentTimeMillis());
            ci.cancel(); // 不允许损坏
        }
    }
}
