/*
 * Turns an ItemsAdder namespaced id into the Bukkit ItemStack of the matching CustomStack.
 */
package com.eldalin.magicgestures.providers;

import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.inventory.ItemStack;

public class ItemsAdder {

    /**
     * Returns null for unknown ids.
     */
    public ItemStack getCustomItemStack(String namespacedId) {
        CustomStack customStack = CustomStack.getInstance(namespacedId);
        // Stops before getItemStack when CustomStack finds nothing for the id.
        if(customStack == null) return null;
        return customStack.getItemStack();
    }
}
