// Stand-in for the host (Minecraft 1.20.1 / Forge): client setup lifecycle event.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
