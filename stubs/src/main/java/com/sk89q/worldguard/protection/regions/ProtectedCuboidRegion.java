// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion): a box of
// blocks in one world with flag values.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

public class ProtectedCuboidRegion {
    private final String id;
    private final String world;
    private final int[] min;
    private final int[] max;
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    /**
     * The box spans both corner blocks, in any order.
     */
    public ProtectedCuboidRegion(String id, String world, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Any id is kept as given, whereas WorldGuard rejects an invalid region id.
        this.id = id;
        this.world = world;
        this.min = new int[]{Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)};
        this.max = new int[]{Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    public String getId() {
        return id;
    }

    public String getWorld() {
        return world;
    }

    public boolean contains(int x, int y, int z) {
        return x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
    }

    public <T> void setFlag(Flag<T> flag, T value) {
        flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(Flag<T> flag) {
        return (T) flags.get(flag);
    }
}
