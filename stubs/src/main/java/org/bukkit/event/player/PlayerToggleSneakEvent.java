// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerToggleSneakEvent): only the members the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable here, unlike Bukkit's, which implements Cancellable.
 */
public class PlayerToggleSneakEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();
    private final boolean isSneaking;

    public PlayerToggleSneakEvent(Player player, boolean isSneaking) {
        super(player);
        this.isSneaking = isSneaking;
    }

    public boolean isSneaking() {
        return isSneaking;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
