package com.eldalin.magicgestures.libs.playeranimator.api.utils;

/**
 * An interface that provides a method to be called on each tick.
 */
public interface ITickable {

    /**
     * Ticks!
     *
     * @return Whether this has finished and should no longer be called.
     */
    boolean tick();
}
