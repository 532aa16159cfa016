/*
 * Client-only registration on the mod bus: binds the skill key, a tint for the legend-spirit spawn
 * egg, renderers for six entity types and three HUD overlays. The overlays are lambdas that
 * recheck the local player on every frame. The first shows a pulsing moon-phase icon while the
 * artifact_silent_blade artifact is carried and the time or m_46803_ test passes. The second shows
 * an animated flame for artifact_undying_soul, tinted by recent NBT timestamps on inventory
 * stacks. The third is a four-zone charge bar fed by ClientEvents.getClientChargeTicks. The static
 * block runs ClientPacketHandler.init when the class is initialized.
 */
package com.bridetro.client;

import com.bridetro.BrideTro;
import com.bridetro.client.network.ClientPacketHandler;
import com.bridetro.client.renderer.CrowCageRenderer;
import com.bridetro.client.renderer.LegendSpiritRenderer;
import com.bridetro.client.renderer.PaperPlaneRenderer;
import com.bridetro.client.renderer.ProjectileRenderers;
import com.bridetro.client.renderer.ResonanceArrayRenderer;
import com.bridetro.client.renderer.ShadowRenderer;
import com.bridetro.init.ModEntities;
import com.bridetro.init.ModEntityTypes;
import com.bridetro.init.ModItems;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
    modid = BrideTro.MODID,
    bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT
)
public class ClientSetup {
    
    // 夜间狩猎 HUD 覆盖层
    private static final IGuiOverlay NIGHT_HUNT_OVERLAY = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
        // The overlay runs every frame; with no local player it draws nothing.
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        // 检查是否持有 artifact_silent_blade
        boolean hasSilentBlade = false;
        // Scans all artifacts found on the player every frame and stops at the first silent blade.
        for (net.minecraft.world.item.ItemStack stack : com.bridetro.item.LegendArtifactItem.findAllArtifacts(player)) {
            String artifactId = com.bridetro.story.ArtifactEffects.getArtifactId(stack);
            if ("artifact_silent_blade".equals(artifactId)) {
                hasSilentBlade = true;
                break;
            }
        }
        
        if (!hasSilentBlade) return;
        
        // 检查是否是夜间或昏暗处
        boolean isNight = player.m_9236_().m_46468_() % 24000 >= 13000 && player.m_9236_().m_46468_() % 24000 <= 23000;
        // Otherwise an m_46803_ reading below 7 at the player's block position shows the icon at
        // any hour.
        boolean isUnderground = player.m_9236_().m_46803_(player.m_20183_()) < 7;
        
        if (!isNight && !isUnderground) return;
        
        // 渲染月亮图标
        int x = 5;
        int y = 5;
        int iconSize = 16;
        
        net.minecraft.resources.ResourceLocation MOON_TEX = new net.minecraft.resources.ResourceLocation(
            BrideTro.MODID, "textures/gui/moon_phases.png"
        );
        
        // Alpha swings between 0.4 and 1.0 as the sine runs from -1 to 1, completing one cycle
        // about every 1571 ms (2π / 0.004).
        float pulse = 0.7f + 0.3f * (float) Math.sin(System.currentTimeMillis() * 0.004);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1F, 1F, 1F, pulse);
        
        long day = player.m_9236_().m_46468_() / 24000;
        // The day index modulo 8 picks one of eight 16-pixel frames, which is why the sheet size
        // passed below is 128 by 16. For example, a tick value of 50000 is day 2, giving phase 2
        // and a u offset of 32.
        int phase = (int)(day % 8);
        int offset = phase * 16;
        guiGraphics.m_280163_(MOON_TEX, x, y, offset, 0, iconSize, iconSize, 128, 16);
        
        // Shader color and blending are global render state, so they are restored here; otherwise
        // later HUD layers would draw with this pulse alpha.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    };

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // KEY_SKILL must be registered here to appear in the controls menu; ClientEvents then
        // polls whatever key it is bound to.
        event.register(KEY_SKILL);
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // The color callback is registered for the legend-spirit spawn egg only. That item
        // supplies a color per layer, and any other item returns 0xFFFFFF, which leaves the
        // texture untinted.
        event.register((stack, layer) -> {
            net.minecraft.world.item.Item item = stack.m_41720_();
            if (item instanceof com.bridetro.item.LegendSoulSpawnEggItem spawnEgg) {
                return spawnEgg.getColor(layer);
            }
            return 0xFFFFFF;
        }, ModItems.SPAWN_EGG_LEGEND_SPIRIT.get());
    }

    /**
     * Each entity type gets a renderer factory. The types come from both ModEntityTypes and
     * ModEntities, whose get calls are valid only once those registries have been filled.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // 共鸣阵列渲染器
        event.registerEntityRenderer(
            ModEntityTypes.RESONANCE_ARRAY.get(),
            ResonanceArrayRenderer::new
        );
        
        // 影兽渲染器
        event.registerEntityRenderer(
            ModEntities.SHADOW.get(),
            ShadowRenderer::new
        );
        
        // 帝国之剑投射物渲染器
        event.registerEntityRenderer(
            ModEntityTypes.IMPERIAL_SWORD.get(),
            ProjectileRenderers.LightDisplayRenderer::new
        );
        
        // 乌鸦囚笼渲染器
        event.registerEntityRenderer(
            ModEntityTypes.CROW_CAGE.get(),
            CrowCageRenderer::new
        );
        
        // 纸飞机渲染器
        event.registerEntityRenderer(
            ModEntityTypes.PAPER_PLANE.get(),
            PaperPlaneRenderer::new
        );
        
        // 传说之灵渲染器
        event.registerEntityRenderer(
            ModEntities.LEGEND_SPIRIT.get(),
            LegendSpiritRenderer::new
        );
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // 在玩家列表上方注册夜间狩猎覆盖层
        event.registerAbove(
            VanillaGuiOverlay.PLAYER_LIST.id(),
            "night_hunt_icon",
            NIGHT_HUNT_OVERLAY
        );
        
        // 在快捷栏上方注册不屈灵魂覆盖层
        event.registerAbove(
            VanillaGuiOverlay.HOTBAR.id(),
            "undying_soul_hotbar",
            UNDYING_SOUL_OVERLAY
        );
        
        // 在食物等级上方注册蓄力条 HUD
        event.registerAbove(
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            "life_string_charge",
            LIFE_STRING_CHARGE_OVERLAY
        );
    }
    
    private static final net.minecraft.resources.ResourceLocation FLAME_TEX = new net.minecraft.resources.ResourceLocation(BrideTro.MODID, "textures/item/artifact_undying_soul.png");
    /**
     * Frame order runs from 0 up to 7 and back down to 1, a 14-step ping-pong that loops without
     * showing either end frame twice in a row.
     */
    private static final int[] ANIM_FRAMES = {0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1};
    /**
     * Ticks per frame; a full ping-pong cycle takes 14 × 6 = 84 ticks.
     */
    private static final int FRAME_TIME = 6;
    
    private static final IGuiOverlay UNDYING_SOUL_OVERLAY = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        boolean hasUndying = false;
        for (net.minecraft.world.item.ItemStack stack : com.bridetro.item.LegendArtifactItem.findAllArtifacts(player)) {
            if ("artifact_undying_soul".equals(com.bridetro.story.ArtifactEffects.getArtifactId(stack))) {
                hasUndying = true;
                break;
            }
        }
        if (!hasUndying) return;
        
        long gameTime = player.m_9236_().m_46467_();
        // partialTick is added so the animation advances smoothly between ticks.
        float ticks = gameTime + partialTick;
        // For example, 100 ticks gives 100 / 6 = 16.6, truncated to 16, and 16 % 14 = 2, which
        // selects texture frame 2.
        int frameIndex = (int)(ticks / FRAME_TIME) % ANIM_FRAMES.length;
        int texFrame = ANIM_FRAMES[frameIndex];
        
        long sysTime = System.currentTimeMillis();
        boolean repairFlash = false;
        boolean goldenFlash = false;
        
        // The RepairSpark stamp is compared against the world tick value (under 20 ticks), but
        // GoldenGlintFlash is compared against wall-clock milliseconds (under 1000 ms), so each
        // stamp must be written with its matching clock.
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
            net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
            if (tag == null) continue;
            
            if (tag.m_128441_("UndyingSoul_RepairSpark")) {
                if (gameTime - tag.m_128454_("UndyingSoul_RepairSpark") < 20) repairFlash = true;
            }
            if (tag.m_128441_("UndyingSoul_GoldenGlintFlash")) {
                if (sysTime - tag.m_128454_("UndyingSoul_GoldenGlintFlash") < 1000) goldenFlash = true;
            }
        }
        
        // This second list and the offhand stack below are checked for the golden flash only.
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35975_) {
            net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
            if (tag == null) continue;
            if (tag.m_128441_("UndyingSoul_GoldenGlintFlash")) {
                if (sysTime - tag.m_128454_("UndyingSoul_GoldenGlintFlash") < 1000) goldenFlash = true;
            }
        }
        
        net.minecraft.world.item.ItemStack offhand = player.m_21206_();
        net.minecraft.nbt.CompoundTag offTag = offhand.m_41783_();
        if (offTag != null && offTag.m_128441_("UndyingSoul_GoldenGlintFlash")) {
            if (sysTime - offTag.m_128454_("UndyingSoul_GoldenGlintFlash") < 1000) goldenFlash = true;
        }
        
        float r = 1.0f, g = 1.0f, b = 1.0f, sizeMultiplier = 1.0f;
        
        // The golden flash takes precedence over the repair flash when both are active.
        if (goldenFlash) {
            r = 1.0f; g = 0.84f; b = 0.1f; sizeMultiplier = 1.15f;
        } else if (repairFlash) {
            r = 0.3f; g = 0.9f; b = 0.2f; sizeMultiplier = 1.1f;
        }
        
        int size = 20;
        int x = screenWidth / 2 - size / 2;
        // The 20-pixel icon is centered horizontally and sits 57 pixels above the bottom edge.
        int y = screenHeight - 57;
        
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, 1.0f);
        
        // Scales the 32-pixel frame down to 20 pixels (0.625), or 0.71875 during a golden flash.
        // The scale is applied after the translate, so the larger flash grows right and down from
        // the top-left corner rather than about the center.
        float renderSize = (size / 32.0f) * sizeMultiplier;
        
        // Push and pop keep the translate and scale from leaking into later GUI drawing.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0f);
        guiGraphics.m_280168_().m_85841_(renderSize, renderSize, 1f);
        // texFrame * 32 picks a 32-pixel row, and eight such rows fill the 256 height passed as
        // the sheet size.
        guiGraphics.m_280398_(FLAME_TEX, 0, 0, 0, 0.0f, texFrame * 32, 32, 32, 32, 256);
        guiGraphics.m_280168_().m_85849_();
        
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    };

    /**
     * Defaults to the right mouse button but can be rebound; ClientEvents reads its current key
     * and input type on every tick.
     */
    public static final net.minecraft.client.KeyMapping KEY_SKILL = new net.minecraft.client.KeyMapping(
        "key.bridetro.skill",
        com.mojang.blaze3d.platform.InputConstants.Type.MOUSE,
        GLFW.GLFW_MOUSE_BUTTON_RIGHT,
        "key.category.bridetro"
    );

    static {
        // Runs ClientPacketHandler.init once, when this class is first initialized.
        ClientPacketHandler.init();
    }
    
    private static final IGuiOverlay LIFE_STRING_CHARGE_OVERLAY = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        // 客户端本地蓄力：直接从客户端时间计算
        int usedTicks = ClientEvents.getClientChargeTicks();
        // The bar is hidden unless a charge is running.
        if (usedTicks <= 0) return;
        
        // A 96-by-4 bar centered horizontally, 65 pixels above the bottom edge, split into four
        // 24-pixel zones.
        int barX = screenWidth / 2 - 48;
        int barY = screenHeight - 49 - 16;
        int barW = 96;
        int barH = 4;
        int zoneW = barW / 4;
        
        int[] zoneColors = {0xFF335588, 0xFF4488FF, 0xFF8844FF, 0xFFFF6600};
        
        // 背景
        guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0x66000000);
        
        // 4段填充条
        for (int zone = 0; zone < 4; zone++) {
            // Each zone covers 10 ticks, so the bar is full after 40. For 25 ticks, zones 0 and 1
            // fill completely (23 px each), zone 2 gets (int)(5 / 10 × 23) = 11 px, and zone 3 is
            // skipped by the break because 25 <= 30.
            int zoneStart = zone * 10;
            int zoneEnd = (zone + 1) * 10;
            if (usedTicks <= zoneStart) break;
            
            int filledW;
            if (usedTicks >= zoneEnd) {
                // A full zone is zoneW - 1 wide and starts one pixel in, so it ends exactly on the
                // next divider pixel.
                filledW = zoneW - 1;
            } else {
                int ticksInZone = usedTicks - zoneStart;
                filledW = (int)((float)ticksInZone / 10.0f * (zoneW - 1));
            }
            int zx = barX + zone * zoneW;
            // The fill is inset one pixel at the top and bottom, leaving a 2-pixel-high strip
            // inside the 4-pixel background.
            guiGraphics.m_280509_(zx + 1, barY + 1, zx + 1 + filledW, barY + barH - 1, zoneColors[zone]);
        }
        
        // 分割线
        for (int i = 1; i < 4; i++) {
            // The three dividers are drawn after the fills, so they stay visible over filled
            // zones.
            int dx = barX + i * zoneW;
            guiGraphics.m_280509_(dx, barY, dx + 1, barY + barH, 0xAAFFFFFF);
        }
    };
}
