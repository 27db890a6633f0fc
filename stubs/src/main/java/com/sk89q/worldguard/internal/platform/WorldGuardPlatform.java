// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.internal.platform.WorldGuardPlatform): gives the
// region container.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuardPlatform {
    private final RegionContainer regionContainer = new RegionContainer();

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }
}
