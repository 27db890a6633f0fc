// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {
    EntityEquipment getEquipment();

    void setCollidable(boolean collidable);

    void setInvisible(boolean invisible);
}
