/*
 * Holds a menu template: title, row count, and a map of Slot entries keyed by inventory slot
 * number. createMenu builds the Bukkit inventory for an owner, and getInventory returns null until
 * it has run. clone gives each opened menu its own slot map, so adding or removing slots does not
 * touch the template map. The Slot objects themselves stay shared.
 */
package com.eldalin.magicgestures.cache.inventory;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.providers.PlaceholderAPI;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ContentMenu {
    private final Map<Integer, Slot> slots;
    private Inventory inventory;
    private String title;
    private final int size;

    public ContentMenu(String title, int size, Map<Integer, Slot> slots) {
        this.title = title;
        this.size = size;
        this.slots = slots;
    }

    public void createMenu(InventoryHolder inventoryHolder) {
        // size counts rows; size 3 gives a 27-slot inventory.
        inventory = Bukkit.createInventory(inventoryHolder, size * 9, title);
    }

    public void createMenu(PlayerData playerData, InventoryHolder inventoryHolder) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlaceholderAPI placeholderAPI = plugin.getPlaceholderAPI();
        // The title goes through PlaceholderAPI only when the hook is present and the title has
        // placeholders. This copy keeps the result, so the glyph title built from getTitle() shows it too.
        if (placeholderAPI != null && placeholderAPI.containsPlaceholders(title)) {
            title = placeholderAPI.setPlaceholders(playerData.getPlayer(), title);
        }
        inventory = Bukkit.createInventory(inventoryHolder, size * 9, title);
    }

    @Override
    public ContentMenu clone() {
        // Copies only the map, so the clone and the template point to the same Slot instances.
        Map<Integer, Slot> slots = new HashMap<>(this.slots);
        return new ContentMenu(title, size, slots);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Map<Integer, Slot> getSlots() {
        return slots;
    }

    public Slot getSlot(int slot) {
        return slots.get(slot);
    }

    public void addSlot(Slot slot) {
        // Keyed by the slot's own id, which replaces any entry already at that number.
        this.slots.put(slot.getId(), slot);
    }

    /**
     * Puts one Slot under several slot numbers, ignoring its own id; a repeated number just
     * overwrites the same entry.
     */
    public void addSlot(Slot slot, int...slots) {
        for (int numberSlot : slots) {
            this.slots.put(numberSlot, slot);
        }
    }

    public void removeSlot(int slot) {
        slots.remove(slot);
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }
}
