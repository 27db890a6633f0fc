/*
 * Lists the click actions a menu slot can carry, which Slot.action switches on.
 */
package com.eldalin.magicgestures.cache.inventory;

public enum ActionType {
    NEXT_PAGE,
    BACK_PAGE,
    BACK_MENU,
    CLOSE_MENU,
    VIEW_ALL,
    PLAY_GESTURE,
    GESTURE_TO_FAVORITE
}
