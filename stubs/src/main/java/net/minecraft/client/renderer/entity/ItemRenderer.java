// Stand-in for the host (Minecraft 1.20.1 / Forge): the item renderer: one model per item, drawn as a plain unit box.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The game loads each item's baked model, but here each item gets one model with a blank sprite
 * spanning the whole texture.
 */
public class ItemRenderer {
    private final ItemModelShaper modelShaper = new ItemModelShaper(this);
    private final Map<Item, BakedModel> models = new HashMap<>();

    public BakedModel modelFor(ItemStack stack) {
        return models.computeIfAbsent(stack.m_41720_(), item -> {
            TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(null), 0.0f, 1.0f, 0.0f, 1.0f);
            return () -> sprite;
        });
    }

    public ItemModelShaper m_115103_() {
        return modelShaper;
    }

    /**
     * The level, entity and seed are ignored, where the game uses them to pick the model's
     * override.
     */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return modelFor(stack);
    }

    /** The item's model: a blank placeholder, a unit box about the pose's origin (where the game centres a model). */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        // The display context, hand and given model are ignored, where the game applies the
        // model's transform and draws its quads.
        if (stack.m_41619_()) {
            return;
        }
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer buffer = buffers.m_6299_(RenderType.item());
        for (int axis = 0; axis < 3; axis++) {
            for (float side = -0.5F; side <= 0.5F; side += 1.0F) {
                for (int corner = 0; corner < 4; corner++) {
                    float a = corner == 1 || corner == 2 ? 0.5F : -0.5F;
                    float b = corner >= 2 ? 0.5F : -0.5F;
                    float[] p = axis == 0 ? new float[] {side, a, b} : axis == 1 ? new float[] {a, side, b} : new float[] {a, b, side};
                    buffer.m_252986_(matrix, p[0], p[1], p[2]).m_6122_(255, 255, 255, 255).m_7421_(a + 0.5F, b + 0.5F)
                            .m_86008_(overlay).m_85969_(light);
                    buffer.m_5752_();
                }
            }
        }
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int seed) {
        m_115143_(stack, context, false, poseStack, buffers, light, overlay, modelFor(stack));
    }
}
