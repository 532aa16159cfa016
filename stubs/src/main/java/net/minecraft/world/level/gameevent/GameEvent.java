// Stand-in for the host (Minecraft 1.20.1 / Forge): a named game event (for listeners; the stand-in has none).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157810_ = new GameEvent("entity_place");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }
}
