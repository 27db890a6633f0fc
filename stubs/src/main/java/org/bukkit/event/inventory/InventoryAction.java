// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryAction): only the members the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    PLACE_ALL,
    SWAP_WITH_CURSOR,
    MOVE_TO_OTHER_INVENTORY
}
