// Stand-in for the host (Minecraft 1.20.1 / Forge): colour handler registration events.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<ItemLike, ItemColor> colors = new LinkedHashMap<>();

        public Item() {
        }

        /**
         * Only kept in this map, unlike Forge, which registers it with ItemColors.
         */
        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike item : items) {
                colors.put(item, color);
            }
        }

        public Map<ItemLike, ItemColor> getColors() {
            return colors;
        }
    }
}
