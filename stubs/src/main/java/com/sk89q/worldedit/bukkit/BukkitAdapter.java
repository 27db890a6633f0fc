// Stand-in for WorldEdit (com.sk89q.worldedit.bukkit.BukkitAdapter), as bundled with the WorldGuard stand-in:
// turns a Bukkit location into WorldEdit's; only the members the plug-in calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }
}
