/*
 * Hands listeners the player's data and the gesture about to play, and lets them cancel through
 * the Cancellable flag. The event holds no other state.
 */
package com.eldalin.magicgestures.events;

import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread before a player starts or switches to a gesture. Cancelling it leaves
 * the player as he was.
 */
public class GesturePlayAnimationEvent extends Event implements Cancellable {
    /**
     * Every instance shares one handler list: Bukkit finds it through the static getHandlerList,
     * and getHandlers returns the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final PlayerData playerData;
    private final Gesture gesture;
    /**
     * Starts false, so the gesture goes ahead unless a listener sets it.
     */
    private boolean cancelled;

    public GesturePlayAnimationEvent(PlayerData playerData, Gesture gesture) {
        this.playerData = playerData;
        this.gesture = gesture;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public Gesture getGesture() {
        return gesture;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
