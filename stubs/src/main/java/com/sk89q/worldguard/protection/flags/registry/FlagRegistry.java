// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.protection.flags.registry.FlagRegistry): flags by name;
// new flags are accepted only until WorldGuard enables.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new HashMap<>();
    private boolean initialized;

    public void register(Flag<?> flag) throws FlagConflictException {
        if(initialized) throw new IllegalStateException("New flags cannot be registered at this time");
        String name = flag.getName().toLowerCase();
        if(flags.containsKey(name)) throw new FlagConflictException("A flag already exists by the name " + name);
        flags.put(name, flag);
    }

    /**
     * Null for an unknown name (case-insensitive).
     */
    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase());
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
