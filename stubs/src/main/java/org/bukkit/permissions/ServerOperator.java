// Stand-in for the Bukkit API (org.bukkit.permissions.ServerOperator): only the members the plug-in calls.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
