// Stand-in for CraftBukkit revision v1_17_R1 (org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.EntityPlayer;

public abstract class CraftPlayer implements org.bukkit.entity.Player {

    public EntityPlayer getHandle() {
        throw new UnsupportedOperationException();
    }

    public GameProfile getProfile() {
        throw new UnsupportedOperationException();
    }
}
