// Stand-in for the Bukkit API (org.bukkit.entity.Donkey): only the members the plug-in calls.
package org.bukkit.entity;

public interface Donkey extends AbstractHorse {
}
