// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.event.HandlerList;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final int whichSlot;
    private final int rawSlot;

    /**
     * Takes no slot type or inventory action, unlike Bukkit's constructor, which needs both.
     */
    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        super(view);
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public int getSlot() {
        return whichSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
