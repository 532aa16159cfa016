// Stand-in for the host (Minecraft 1.20.1 / Forge): the view frustum (no culling in the stand-in).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
