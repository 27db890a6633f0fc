/*
 * Separates favourite menus from full gesture menus; GestureMenu reports ALL unless a subclass
 * overrides it.
 */
package com.eldalin.magicgestures.cache.inventory;

public enum MenuType {
    FAVORITE,
    ALL
}
