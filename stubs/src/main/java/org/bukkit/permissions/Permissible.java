// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): only the members the plug-in calls.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
}
