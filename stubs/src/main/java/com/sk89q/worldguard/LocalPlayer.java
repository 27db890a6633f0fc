// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.LocalPlayer): a player as region queries see him.
package com.sk89q.worldguard;

import java.util.UUID;

public class LocalPlayer {
    public LocalPlayer(String name, UUID uniqueId) {
    }
}
