// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    int getEntityId();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    Entity getVehicle();

    void remove();

    void setFireTicks(int ticks);

    void setInvulnerable(boolean flag);
}
