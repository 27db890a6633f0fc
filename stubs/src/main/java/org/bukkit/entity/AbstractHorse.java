// Stand-in for the Bukkit API (org.bukkit.entity.AbstractHorse): only the members the plug-in calls.
package org.bukkit.entity;

public interface AbstractHorse extends Vehicle, Tameable {
    void setDomestication(int level);

    int getMaxDomestication();
}
