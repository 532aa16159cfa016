// Stand-in for the host (Minecraft 1.20.1 / Forge): the container screen an inventory mixin targets.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen {
}
