// Stand-in for the host (Minecraft 1.20.1 / Forge): input kinds and keys.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Unlike the game's Type, this one has no SCANCODE kind.
     */
    public enum Type {
        KEYSYM,
        MOUSE
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        public Type m_84868_() {
            return type;
        }
    }
}
