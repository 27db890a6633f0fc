// Stand-in for the Bukkit API (org.bukkit.World): only the members the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public interface World {
    String getName();

    Location getSpawnLocation();

    List<Player> getPlayers();
}
