// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
}
