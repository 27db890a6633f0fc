// Stand-in for the Bukkit API (org.bukkit.event.entity.CreatureSpawnEvent): only the members the plug-in calls.
package org.bukkit.event.entity;

public class CreatureSpawnEvent {
    public enum SpawnReason {
        CUSTOM
    }
}
