// Stand-in for the host (Minecraft 1.20.1 / Forge): the game window, holding which keys and mouse buttons are down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Window {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Window> BY_HANDLE = new ConcurrentHashMap<>();

    private final long handle;
    /**
     * Key and button state lives only in these sets and changes only through the press and release
     * calls here, unlike the game, which reads input from GLFW.
     */
    private final Set<Integer> keysDown = new HashSet<>();
    private final Set<Integer> mouseButtonsDown = new HashSet<>();
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.handle = NEXT_HANDLE.getAndIncrement();
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        BY_HANDLE.put(handle, this);
    }

    public static Window byHandle(long handle) {
        return BY_HANDLE.get(handle);
    }

    public long m_85439_() {
        return handle;
    }

    public double m_85449_() {
        return guiScale;
    }

    public int guiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int guiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public synchronized void pressKey(int key) {
        keysDown.add(key);
    }

    public synchronized void releaseKey(int key) {
        keysDown.remove(key);
    }

    public synchronized boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public synchronized void pressMouseButton(int button) {
        mouseButtonsDown.add(button);
    }

    public synchronized void releaseMouseButton(int button) {
        mouseButtonsDown.remove(button);
    }

    public synchronized boolean isMouseButtonDown(int button) {
        return mouseButtonsDown.contains(button);
    }
}
