// Stand-in for the host (Minecraft 1.20.1 / Forge): HUD overlay registration; overlays kept by id with the overlay they sit above.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final Map<String, ResourceLocation> above = new LinkedHashMap<>();

    public RegisterGuiOverlaysEvent() {
    }

    /**
     * The target is recorded but never used; Forge draws each overlay above its target.
     */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.put(id, overlay);
        above.put(id, other);
    }

    public Map<String, IGuiOverlay> getOverlays() {
        return overlays;
    }
}
