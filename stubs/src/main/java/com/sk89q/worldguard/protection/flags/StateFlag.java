// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.protection.flags.StateFlag): an allow/deny flag.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    private final boolean def;

    public enum State {
        ALLOW,
        DENY
    }

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    /**
     * ALLOW for a flag made with default true, otherwise null (not set).
     */
    public State getDefault() {
        return def ? State.ALLOW : null;
    }
}
