// Stand-in for CraftBukkit revision v1_19_R2 (org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_19_R2.entity;

import net.minecraft.server.level.EntityPlayer;

public abstract class CraftPlayer implements org.bukkit.entity.Player {

    public EntityPlayer getHandle() {
        throw new UnsupportedOperationException();
    }
}
