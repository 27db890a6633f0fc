// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): only the members the plug-in calls.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    String getName();
}
