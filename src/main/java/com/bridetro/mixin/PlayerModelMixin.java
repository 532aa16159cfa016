/*
 * Client-side hook on HumanoidModel.setupAnim for a player whose m_20202_() is an
 * ImperialSwordEntity. After the normal animation values are computed, it sets two fields on each
 * of two shadowed model parts to zero.
 */
package com.bridetro.mixin;

import com.bridetro.story.LifeStringPool;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@OnlyIn(Dist.CLIENT)
/**
 * PlayerModelMixin
 * 玩家乘坐帝国之剑时，在动画设置完成后将两个模型部件的旋转归零。
 */
@Mixin(HumanoidModel.class)
public class PlayerModelMixin {

    /**
     * Shadowed so the mixin writes into the same ModelPart instances that HumanoidModel itself
     * animates.
     */
    @Shadow public ModelPart f_102813_;
    @Shadow public ModelPart f_102814_;

    /**
     * Injected at RETURN, after setupAnim has written its values, so these zeros replace them for
     * this frame. Entities that are not players, and players riding anything else, keep the
     * computed values.
     */
    @Inject(
        method = "setupAnim",
        at = @At("RETURN")
    )
    private void onPostSetupAnim(
        LivingEntity entity,
        float limbSwing,
        float limbSwingAmount,
        float ageInTicks,
        float netHeadYaw,
        float headPitch,
        CallbackInfo ci
    ) {
        // 只针对玩家处理模型旋转逻辑
        if (entity instanceof Player player) {
            // 玩家正骑乘帝国之剑
            if (player.m_20202_() instanceof LifeStringPool.ImperialSwordEntity) {
                // 将部件旋转还原为 0
                this.f_102813_.f_104203_ = 0.0f;
                this.f_102813_.f_104204_ = 0.0f;
                this.f_102814_.f_104203_ = 0.0f;
                this.f_102814_.f_104204_ = 0.0f;
            }
        }
    }
}
