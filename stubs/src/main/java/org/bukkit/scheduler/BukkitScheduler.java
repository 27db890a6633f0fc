// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler): only the members the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Only seven methods; Bukkit's interface also has cancelTask, isQueued and others.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    void cancelTasks(Plugin plugin);
}
