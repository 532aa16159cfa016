// Stand-in for the host (Minecraft 1.20.1 / Forge): the client: player, level, screen, window, renderers, particles and HUD.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final File f_91069_;
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window(854, 480, 2.0);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Font font = new Font();
    private final ParticleEngine particleEngine = new ParticleEngine();
    private final ForgeGui gui = new ForgeGui(this);

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    /**
     * The game returns the client built at start; here one is built in the current directory on
     * demand.
     */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            new Minecraft(new File("."));
        }
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public Font font() {
        return font;
    }

    public ParticleEngine particleEngine() {
        return particleEngine;
    }

    public ForgeGui gui() {
        return gui;
    }

    /**
     * The game also retires the old screen and may turn null into the title or death screen; this
     * stub only stores and inits it.
     */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.guiScaledWidth(), window.guiScaledHeight());
        }
    }

    public void tickScreen() {
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
    }
}
