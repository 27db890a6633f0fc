// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only the members the plug-in calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    void setCollidable(boolean collidable);

    void setInvisible(boolean invisible);

    boolean isInvisible();
}
