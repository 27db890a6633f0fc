// Stand-in for CraftBukkit revision v1_19_R3 (org.bukkit.craftbukkit.v1_19_R3.CraftServer): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_19_R3;

import net.minecraft.server.MinecraftServer;

public abstract class CraftServer implements org.bukkit.Server {

    public MinecraftServer getServer() {
        throw new UnsupportedOperationException();
    }
}
