// Stand-in for the host (Minecraft 1.20.1 / Forge): the game renderer with its main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance PARTICLE_SHADER = new ShaderInstance("particle");
    private final Camera mainCamera = new Camera();

    public static ShaderInstance m_172829_() {
        return PARTICLE_SHADER;
    }

    public Camera m_109153_() {
        return mainCamera;
    }
}
