// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only the members the plug-in calls.
package org.bukkit;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Player;

public interface OfflinePlayer extends AnimalTamer {
    boolean isOnline();

    Player getPlayer();
}
