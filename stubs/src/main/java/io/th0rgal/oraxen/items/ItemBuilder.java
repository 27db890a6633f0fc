// Stand-in for the Oraxen plug-in (io.th0rgal.oraxen.items.ItemBuilder): builds the item registered under an id.
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {
    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item;
    }

    /**
     * A new copy each call.
     */
    public ItemStack build() {
        return item.clone();
    }
}
