/*
 * Contract for a set of players in range, changed by add, remove and render distance.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import java.util.Set;

import org.bukkit.entity.Player;

public interface IRangeManager {

    void addPlayer(Player player);
    void removePlayer(Player player);
    void setRenderDistance(int distance);
    Set<Player> getPlayerInRange();
}
