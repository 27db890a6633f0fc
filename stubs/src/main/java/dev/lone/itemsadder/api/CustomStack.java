// Stand-in for the ItemsAdder plug-in (dev.lone.itemsadder.api.CustomStack): a custom item looked up by its
// namespaced id; only the members the plug-in calls.
package dev.lone.itemsadder.api;

import dev.lone.itemsadder.main.ItemsAdder;

import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private final ItemStack itemStack;

    private CustomStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /**
     * Null for an unknown id (or when ItemsAdder is not running).
     */
    public static CustomStack getInstance(String namespacedID) {
        ItemStack item = ItemsAdder.get() == null ? null : ItemsAdder.get().getItems().get(namespacedID);
        return item == null ? null : new CustomStack(item.clone());
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
