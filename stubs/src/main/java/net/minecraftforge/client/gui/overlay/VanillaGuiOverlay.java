// Stand-in for the host (Minecraft 1.20.1 / Forge): the vanilla HUD overlays the mod places its own above.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    PLAYER_LIST,
    HOTBAR,
    FOOD_LEVEL;

    private final ResourceLocation id = new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT));

    public ResourceLocation id() {
        return id;
    }
}
