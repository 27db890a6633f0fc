// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryView): what a player has
// open, with its window id (0 for his own inventory and crafting grid).
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView extends InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final int windowId;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom, int windowId) {
        this.top = top;
        this.bottom = bottom;
        this.windowId = windowId;
    }

    /** The container (window) id the client uses for this view. */
    public int getWindowId() {
        return windowId;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public String getTitle() {
        return top instanceof CraftInventory c ? c.getTitle() : top.getType().getDefaultTitle();
    }
}
