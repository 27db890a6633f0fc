// Stand-in for the Bukkit API (org.bukkit.entity.Breedable): only the members the plug-in calls.
package org.bukkit.entity;

public interface Breedable extends LivingEntity {
    void setAgeLock(boolean lock);
}
