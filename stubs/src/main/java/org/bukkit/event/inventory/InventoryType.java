// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): only the members the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"),
    PLAYER(41, "Player"),
    CRAFTING(5, "Crafting"),
    CREATIVE(9, "Creative");

    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        title = defaultTitle;
    }

    public String getDefaultTitle() {
        return title;
    }
}
