package com.eldalin.magicgestures.listeners;

import com.eldalin.magicgestures.cache.inventory.GestureMenu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class InventoryListener implements Listener {

    /**
     * Any click while a gesture menu is open is cancelled, so no item can be taken or put. Only
     * clicks in the menu itself reach the menu, because handleMenu reads the slot number and the
     * player's own inventory reuses the same numbers.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event){
        // getInventory is the top inventory of the open view, the menu when one is open.
        Inventory top = event.getInventory();
        if(!(top.getHolder() instanceof GestureMenu)) return;
        event.setCancelled(true);
        GestureMenu menu = (GestureMenu) top.getHolder();
        if(event.getClickedInventory() == top || (event.getRawSlot() >= 0 && event.getRawSlot() < top.getSize())){
            menu.handleMenu(event);
        }
    }
}
