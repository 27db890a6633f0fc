// Stand-in for CraftBukkit revision v1_19_R3 (org.bukkit.craftbukkit.v1_19_R3.CraftWorld): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_19_R3;

import net.minecraft.server.level.WorldServer;

public abstract class CraftWorld implements org.bukkit.World {

    public WorldServer getHandle() {
        throw new UnsupportedOperationException();
    }
}
