// Stand-in for WorldEdit (com.sk89q.worldedit.util.Location), as bundled with the WorldGuard stand-in: a position
// in a world.
package com.sk89q.worldedit.util;

public class Location {
    private final String world;
    private final double x;
    private final double y;
    private final double z;

    public Location(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The world's name.
     */
    public String getWorld() {
        return world;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
