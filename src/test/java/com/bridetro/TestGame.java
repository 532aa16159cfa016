package com.bridetro;

import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The mod started once per test run through the stand-in host, as the README's start does. */
final class TestGame {
    private static MinecraftServer server;
    private static int players;

    /**
     * Synchronized so the mod starts only once even if tests run in parallel; every test then
     * shares this world.
     */
    static synchronized MinecraftServer server() {
        if (server == null) {
            server = Main.start(BrideTro.class);
        }
        return server;
    }

    /** A fresh player logged in to the running world. */
    static ServerPlayer login() {
        server();
        // The counter gives each login a new name, Tester1, Tester2 and so on.
        return Main.login("Tester" + (++players));
    }
}
