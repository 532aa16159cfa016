// Stand-in for the host (Minecraft 1.20.1 / Forge): GL state calls, accepted and dropped.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Each method here is empty and changes no GL state, unlike the game's RenderSystem.
 */
public class RenderSystem {
    public static void depthMask(boolean flag) {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }
}
