// Stand-in for CraftBukkit revision v1_17_R1 (org.bukkit.craftbukkit.v1_17_R1.CraftServer): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_17_R1;

import net.minecraft.server.MinecraftServer;

public abstract class CraftServer implements org.bukkit.Server {

    public MinecraftServer getServer() {
        throw new UnsupportedOperationException();
    }
}
