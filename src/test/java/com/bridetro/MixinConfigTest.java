/*
 * Checks the mixin setup without a mixin weaver. The config JSON must list the expected classes in
 * order, and each must load by name. The slot overlay handler is then called by reflection, the
 * way an injected renderSlot would call it, on stacks stamped with a golden-flash time.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.bridetro.mixin.InventoryItemOverlayMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 21: no weaver runs here; the shipped mixin config must name mixin classes that exist. */
class MixinConfigTest {
    @Test
    void theMixinConfigNamesItsThreeMixinClasses() throws Exception {
        JsonObject config;
        // The config is read from the classpath root through BrideTro's class loader.
        try (InputStreamReader in = new InputStreamReader(
                BrideTro.class.getResourceAsStream("/bridetro.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        List<String> named = new ArrayList<>();
        // Common entries are added before client entries, which fixes the order compared below.
        config.getAsJsonArray("mixins").forEach(e -> named.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> named.add(e.getAsString()));
        assertEquals(List.of("ItemStackMixin", "InventoryItemOverlayMixin", "PlayerModelMixin"), named);
        for (String name : named) { // each one loads: it exists and links against the game's classes
            // Class.forName loads and initializes each class. A missing class or one that cannot
            // link throws, which fails the test.
            Class.forName(config.get("package").getAsString() + "." + name);
        }
    }

    /** The slot overlay, run as a woven renderSlot would, reads ItemStackMixin's millisecond stamp. */
    @Test
    void theSlotOverlayKeepsAFreshGoldenFlashAndClearsAnOldOne() throws Exception {
        // The handler is looked up by its exact name and parameter types and made accessible, so
        // it can be called without weaving.
        Method renderSlot = InventoryItemOverlayMixin.class.getDeclaredMethod("onRenderSlot",
                GuiGraphics.class, Slot.class, CallbackInfo.class);
        renderSlot.setAccessible(true);
        long now = System.currentTimeMillis();
        ItemStack fresh = new ItemStack(Items.f_42383_);
        fresh.m_41784_().m_128356_("UndyingSoul_GoldenGlintFlash", now);
        ItemStack old = new ItemStack(Items.f_42383_);
        // One stamp is the current time and the other is 1000 ms older. The handler must keep the
        // first and drop the second, so its cutoff falls between 0 and 1000 ms.
        old.m_41784_().m_128356_("UndyingSoul_GoldenGlintFlash", now - 1000);
        for (ItemStack stack : List.of(fresh, old)) {
            Slot slot = new Slot();
            slot.set(stack);
            // Each call gets its own mixin instance, GuiGraphics and CallbackInfo. Only the stack
            // in the slot carries state between calls.
            renderSlot.invoke(new InventoryItemOverlayMixin(), new GuiGraphics(Minecraft.m_91087_().m_91269_().m_110104_()), slot, new CallbackInfo());
        }
        assertTrue(fresh.m_41783_().m_128441_("UndyingSoul_GoldenGlintFlash"));
        assertFalse(old.m_41783_().m_128441_("UndyingSoul_GoldenGlintFlash"));
    }
}
