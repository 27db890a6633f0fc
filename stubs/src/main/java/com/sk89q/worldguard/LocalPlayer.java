// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.LocalPlayer): a player as region queries see him.
package com.sk89q.worldguard;

import java.util.UUID;

public class LocalPlayer {
    private final String name;
    private final UUID uniqueId;

    public LocalPlayer(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }
}
