// Stand-in for the Bukkit API (org.bukkit.entity.Vehicle): only the members the plug-in calls.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
