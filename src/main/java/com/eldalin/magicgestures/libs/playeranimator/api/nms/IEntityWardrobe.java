/*
 * Contract for a spawnable living entity that can also send an exit title.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import org.bukkit.entity.LivingEntity;

public interface IEntityWardrobe {

    void spawn();
    void despawn();
    void sendExitTitle();
    LivingEntity getEntity();
}
