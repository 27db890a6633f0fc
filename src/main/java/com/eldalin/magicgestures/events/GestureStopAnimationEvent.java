package com.eldalin.magicgestures.events;

import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a gesture model is removed. It is called from an asynchronous task, so it is an
 * async event and its listeners run off the main thread. Only player gestures fire it
 * (PlayerCustomModel.despawn); gestures on other entities fire no event.
 */
public class GestureStopAnimationEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final PlayerData playerData;
    private final Gesture gesture;

    public GestureStopAnimationEvent(PlayerData playerData, Gesture gesture) {
        super(true);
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
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
