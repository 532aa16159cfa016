// Stand-in for the host (Minecraft 1.20.1 / Forge): a humanoid model with its legs.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart f_102813_ = new ModelPart();
    public final ModelPart f_102814_ = new ModelPart();
    private final ModelPart root;

    /**
     * The legs are new parts, not taken from root as the game takes them.
     */
    public HumanoidModel(ModelPart root) {
        this.root = root;
    }
}
