// Stand-in for the host (Minecraft 1.20.1 / Forge): a player who can fly lands after a fall.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/**
 * Unlike Forge, distance has no getter.
 */
public class PlayerFlyableFallEvent extends PlayerEvent {
    private float distance;
    private final float multiplier;

    public PlayerFlyableFallEvent(Player player, float distance, float multiplier) {
        super(player);
        this.distance = distance;
        this.multiplier = multiplier;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
