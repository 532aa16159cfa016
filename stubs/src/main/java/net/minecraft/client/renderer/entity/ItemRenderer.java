// Stand-in for the host (Minecraft 1.20.1 / Forge): the item renderer: one model per item; drawing is dropped.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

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

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return modelFor(stack);
    }

    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, int light, int overlay, BakedModel model) {
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int seed) {
    }
}
