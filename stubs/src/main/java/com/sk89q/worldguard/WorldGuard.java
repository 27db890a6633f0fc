// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.WorldGuard): the flag registry and the platform's
// regions; only the members the plug-in calls.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
    private static WorldGuard instance;
    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    private WorldGuard() {
    }

    /**
     * A fresh WorldGuard for a server that is starting (the WorldGuard plug-in makes it when it is created).
     */
    public static void create() {
        instance = new WorldGuard();
    }

    public static WorldGuard getInstance() {
        return instance;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
