/*
 * Wraps a configured ItemStack under an id and writes gesture placeholders into its display name
 * and lore. Each setPlaceholder overload reads the stack's meta, edits a separate meta copy,
 * writes it back and returns this item. Edits therefore stay on this item's own stack, and getCopy
 * gives a fresh stack for edits that must leave the original alone. The player overload takes its
 * lore from one of two stored lists, chosen by whether the player has the gesture's permission.
 * The string overload blanks out placeholder text for an empty slot.
 */
package com.eldalin.magicgestures.cache.items;

import com.eldalin.magicgestures.api.data.Gesture;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Item {
    private final String id;
    private final ItemStack itemStack;
    /**
     * Lore used by the player-aware setPlaceholder: unavailable when the player lacks the
     * gesture's permission, available otherwise; the two-argument constructor starts both as empty
     * lists.
     */
    private final List<String> unavailable;
    private final List<String> available;

    public Item(String id, ItemStack itemStack) {
        this(id, itemStack, new ArrayList<>(), new ArrayList<>());
    }

    public Item(String id, ItemStack itemStack, List<String> unavailable, List<String> available) {
        this.id = id;
        this.itemStack = itemStack;
        this.unavailable = unavailable;
        this.available = available;
    }

    /**
     * Only the ItemStack is cloned; the two lore lists are the same list objects as in this item,
     * so a change to one copy's lists shows in the other.
     */
    public Item getCopy(String newId) {
        return new Item(newId, itemStack.clone(), unavailable, available);
    }

    public String getId() {
        return id;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public Item setPlaceholder(Gesture gesture) {
        if(itemStack == null) return null;
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Bukkit's getItemMeta returns a new copy on each call, so itemMeta keeps the original
        // name while cloneMeta is edited and then written back to the stack.
        ItemMeta cloneMeta = itemStack.getItemMeta();
        if(cloneMeta.hasDisplayName())
            cloneMeta.setDisplayName(itemMeta.getDisplayName().replace("%gesture_name%", gesture.getDisplayName()).replace("%gesture_id%", gesture.getId()));
        List<String> lore = cloneMeta.getLore();
        if(lore != null) {
            List<String> newLore = new ArrayList<>();
            for (String l : lore) {
                newLore.add(l.replace("%gesture_name%", gesture.getDisplayName()).replace("%gesture_id%", gesture.getId()));
            }
            cloneMeta.setLore(newLore);
        }
        itemStack.setItemMeta(cloneMeta);
        return this;
    }


    public Item setPlaceholder(Player player, Gesture gesture) {
        if(itemStack == null) return null;
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemMeta cloneMeta = itemStack.getItemMeta();
        if(cloneMeta.hasDisplayName())
            cloneMeta.setDisplayName(itemMeta.getDisplayName().replace("%gesture_name%", gesture.getDisplayName()).replace("%gesture_id%", gesture.getId()));
        // Lore comes from the stored lists, not the stack: with available = ["%gesture_name% -
        // click"] and a permitted gesture named Wave, the lore becomes ["Wave - click"]; a null
        // list leaves the stack's lore unchanged.
        List<String> lore = gesture.hasPermission(player) ? available : unavailable;
        if(lore != null) {
            List<String> newLore = new ArrayList<>();
            for (String l : lore) {
                newLore.add(l.replace("%gesture_name%", gesture.getDisplayName()).replace("%gesture_id%", gesture.getId()));
            }
            cloneMeta.setLore(newLore);
        }
        itemStack.setItemMeta(cloneMeta);
        return this;
    }

    /**
     * Replaces the whole display name, if one is set, and every lore line holding either
     * placeholder with gestureEmpty, keeping other lines: ["Gesture: %gesture_id%", "Click"]
     * becomes [gestureEmpty, "Click"].
     */
    public Item setPlaceholder(String gestureEmpty) {
        if(itemStack == null) return null;
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemMeta cloneMeta = itemStack.getItemMeta();
        if(cloneMeta.hasDisplayName())
            cloneMeta.setDisplayName(gestureEmpty);
        List<String> lore = cloneMeta.getLore();
        if(lore != null) {
            List<String> newLore = new ArrayList<>();
            for (String l : lore) {
                if(l.contains("%gesture_name%") || l.contains("%gesture_id%")) {
                    newLore.add(gestureEmpty);
                    continue;
                }
                newLore.add(l);
            }
            cloneMeta.setLore(newLore);
        }
        itemStack.setItemMeta(cloneMeta);
        return this;
    }

    public List<String> getAvailable() {
        return available;
    }

    public List<String> getUnavailable() {
        return unavailable;
    }
}
