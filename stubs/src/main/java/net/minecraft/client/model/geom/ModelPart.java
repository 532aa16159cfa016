// Stand-in for the host (Minecraft 1.20.1 / Forge): a model part with its rotation.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float f_104203_;
    public float f_104204_;
}
