/*
 * Three constants naming the hand an item change applies to.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.model.player;

public enum Hand {

    MAIN_HAND,
    OFF_HAND,
    ALL
}
