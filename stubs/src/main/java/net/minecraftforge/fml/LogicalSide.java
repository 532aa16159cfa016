// Stand-in for the host (Minecraft 1.20.1 / Forge): logical side (client or server) of a game half.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
