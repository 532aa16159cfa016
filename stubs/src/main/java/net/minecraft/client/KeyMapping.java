// Stand-in for the host (Minecraft 1.20.1 / Forge): a named key binding with its key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, keyCode);
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Binds the mapping to another key, as the controls screen does. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }
}
