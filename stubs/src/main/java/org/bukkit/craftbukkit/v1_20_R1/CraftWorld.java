// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.CraftWorld): a Bukkit World over the stand-in WorldServer.
package org.bukkit.craftbukkit.v1_20_R1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftWorld implements World {
    private final WorldServer world;

    public CraftWorld(WorldServer world) {
        this.world = world;
    }

    public WorldServer getHandle() {
        return world;
    }

    @Override
    public String getName() {
        return world.name;
    }

    @Override
    public Location getSpawnLocation() {
        // Always (0, 64, 0) in this stub, unlike CraftBukkit, which returns the world's stored
        // spawn point.
        return new Location(this, 0, 64, 0);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : world.getEntities()) {
            if (entity instanceof EntityPlayer player && player.getBukkitEntity().isOnline()) {
                list.add(player.getBukkitEntity());
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + world.name + "}";
    }
}
