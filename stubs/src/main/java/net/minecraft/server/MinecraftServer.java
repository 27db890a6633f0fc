// Stand-in for the Minecraft server internals (net.minecraft.server.MinecraftServer): the server object CraftServer wraps.
package net.minecraft.server;

public class MinecraftServer {

    public MinecraftServer() {
    }
}
