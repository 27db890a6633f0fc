// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.protection.regions.RegionQuery): the state of flags
// at a location; only the members the plug-in calls.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /**
     * True when every flag is ALLOW at the location: a DENY from any region containing it wins over an ALLOW,
     * and a flag no region sets takes its default. The regions here have no members, so every player is
     * treated alike.
     */
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        StateFlag.State result = null;
        for(StateFlag flag : flags) {
            StateFlag.State state = null;
            for(ProtectedCuboidRegion region : container.getRegions(location.getWorld())) {
                if(!region.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ())) continue;
                StateFlag.State value = region.getFlag(flag);
                if(value != null && state != StateFlag.State.DENY) state = value;
            }
            if(state == null) state = flag.getDefault();
            if(state == null || state == StateFlag.State.DENY) return false;
            result = state;
        }
        return result == StateFlag.State.ALLOW;
    }
}
