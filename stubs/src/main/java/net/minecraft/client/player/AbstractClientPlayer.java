// Stand-in for the host (Minecraft 1.20.1 / Forge): a player as the client sees it, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private final ResourceLocation skin = new ResourceLocation("textures/entity/steve.png");

    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public ResourceLocation m_108560_() {
        // Always this skin, not the player's own.
        return skin;
    }
}
