// Stand-in for the host (Minecraft 1.20.1 / Forge): GLFW polls that read the stand-in window's key state.
package org.lwjgl.glfw;

import com.mojang.blaze3d.platform.Window;

public class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_KEY_ESCAPE = 256;

    public static int glfwGetKey(long window, int key) {
        Window w = Window.byHandle(window);
        return w != null && w.isKeyDown(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        Window w = Window.byHandle(window);
        return w != null && w.isMouseButtonDown(button) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
