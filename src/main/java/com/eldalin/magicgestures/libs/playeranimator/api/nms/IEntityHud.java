/*
 * Contract for a spawnable and despawnable living entity that holds front and side direction
 * values and accepts HUD text.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import org.bukkit.entity.LivingEntity;

public interface IEntityHud {

    void spawn();
    void despawn();
    void setDirection(float front, float side);
    float getFront();
    float getSide();
    void sendHudData(String text);
    LivingEntity getBukkitEntity();
}
