// Stand-in for the host (Minecraft 1.20.1 / Forge): item to model lookup.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;

public class ItemModelShaper {
    private final ItemRenderer renderer;

    public ItemModelShaper(ItemRenderer renderer) {
        this.renderer = renderer;
    }

    public BakedModel m_109406_(ItemStack stack) {
        return renderer.modelFor(stack);
    }
}
