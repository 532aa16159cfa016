// Stand-in for the host (Minecraft 1.20.1 / Forge): another player as the client sees it, tracked from the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
