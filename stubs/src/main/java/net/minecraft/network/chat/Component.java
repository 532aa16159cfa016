// Stand-in for the host (Minecraft 1.20.1 / Forge): chat text with style and appended parts.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }

    /**
     * Args are ignored, unlike the game.
     */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }
}
