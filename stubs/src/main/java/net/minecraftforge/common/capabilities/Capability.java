// Stand-in for the host (Minecraft 1.20.1 / Forge): a capability type, identified by the name of its interface.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) {
        this.name = name;
    }

    void markRegistered() {
        registered = true;
    }
}
