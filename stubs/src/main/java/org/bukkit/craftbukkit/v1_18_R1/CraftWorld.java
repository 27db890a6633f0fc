// Stand-in for CraftBukkit revision v1_18_R1 (org.bukkit.craftbukkit.v1_18_R1.CraftWorld): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_18_R1;

import net.minecraft.server.level.WorldServer;

public abstract class CraftWorld implements org.bukkit.World {

    public WorldServer getHandle() {
        throw new UnsupportedOperationException();
    }
}
