// Stand-in for the Bukkit API (org.bukkit.event.EventPriority): only the members the plug-in calls.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
