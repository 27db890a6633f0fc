// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract InventoryType getType();

    public abstract String getTitle();

    /** The inventory that holds a raw (window) slot; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /**
     * The slot index inside its inventory for a raw (window) slot. For the player's own crafting view the raw slots
     * are 0 result, 1-4 crafting grid, 5-8 armour (helmet first), 9-35 storage, 36-44 hot bar, 45 off hand.
     */
    public int convertSlot(int rawSlot) {
        int numInTop = getTopInventory().getSize();
        if (rawSlot < numInTop) {
            return rawSlot;
        }
        if (getType() == InventoryType.CRAFTING) {
            if (rawSlot < 9) {
                return 39 - (rawSlot - 5);
            }
            if (rawSlot == 45) {
                return 40;
            }
            return rawSlot >= 36 ? rawSlot - 36 : rawSlot;
        }
        int slot = rawSlot - numInTop;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    /** Top slots plus the 36 storage and hot bar slots (and armour and off hand in the crafting view). */
    public int countSlots() {
        return getTopInventory().getSize() + (getType() == InventoryType.CRAFTING ? 41 : 36);
    }
}
