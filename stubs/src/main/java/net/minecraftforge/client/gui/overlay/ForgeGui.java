// Stand-in for the host (Minecraft 1.20.1 / Forge): the in-game HUD, drawing the registered overlays.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.ModLoader;

public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The HUD of one frame: each registered overlay in turn, on the GUI-scaled screen (vanilla's own parts draw nothing here). */
    public void render(GuiGraphics graphics, float partialTick) {
        RegisterGuiOverlaysEvent registered = ModLoader.posted(RegisterGuiOverlaysEvent.class);
        if (registered == null) {
            return;
        }
        int width = minecraft.m_91268_().guiScaledWidth();
        int height = minecraft.m_91268_().guiScaledHeight();
        // Registration order only; Forge orders overlays by the overlay each sits above.
        for (IGuiOverlay overlay : registered.getOverlays().values()) {
            overlay.render(this, graphics, partialTick, width, height);
        }
    }
}
