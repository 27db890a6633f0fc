/*
 * Pairs a favorite position id, read as one-based by FavoriteMenu, with the inventory slots that
 * display it.
 */
package com.eldalin.magicgestures.cache.inventory.types;

public class FavoriteSlot {
    private final int id;
    private final int[] slots;

    public FavoriteSlot(int id, int[] slots) {
        this.id = id;
        this.slots = slots;
    }

    public int getId() {
        return id;
    }

    public int[] getSlots() {
        return slots;
    }
}
