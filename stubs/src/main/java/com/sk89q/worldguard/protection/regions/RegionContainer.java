// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.protection.regions.RegionContainer): every world's
// regions, and queries over them.
package com.sk89q.worldguard.protection.regions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegionContainer {
    // regions by world name, then by region id
    private final Map<String, Map<String, ProtectedCuboidRegion>> regions = new LinkedHashMap<>();

    /**
     * Adds the region to its world, replacing one of the same id.
     */
    public void addRegion(ProtectedCuboidRegion region) {
        regions.computeIfAbsent(region.getWorld(), world -> new LinkedHashMap<>()).put(region.getId(), region);
    }

    Collection<ProtectedCuboidRegion> getRegions(String world) {
        return regions.getOrDefault(world, Map.of()).values();
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}
