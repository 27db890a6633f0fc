/*
 * Contract for creating a mounted entity at a location, removing it in two ways, checking Tamed
 * for a player, and exposing the Bukkit entity.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public interface Mounted {

    void createMounted(Location location);
    boolean Tamed(Player player);
    void removeMounted();
    void removeFastMounted();
    LivingEntity getMountedBukkit();
}
