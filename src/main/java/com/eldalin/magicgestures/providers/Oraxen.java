/*
 * Hooks into Oraxen under the name MagicGestures, and builds Oraxen items by id for the plugin's
 * use.
 */
package com.eldalin.magicgestures.providers;

import com.eldalin.magicgestures.MagicGestures;

import io.th0rgal.oraxen.api.OraxenItems;
import io.th0rgal.oraxen.compatibilities.CompatibilitiesManager;
import io.th0rgal.oraxen.compatibilities.CompatibilityProvider;
import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

public class Oraxen extends CompatibilityProvider<MagicGestures> {

    public Oraxen register() {
        // Registers this class with Oraxen's compatibility manager rather than this instance, and
        // returns this so the call can be chained.
        CompatibilitiesManager.addCompatibility("MagicGestures", Oraxen.class);
        return this;
    }

    public ItemStack getCustomItemStack(String id) {
        // Returns null for an unknown id or a missing builder; otherwise each call builds a new
        // ItemStack.
        if(!OraxenItems.exists(id)) return null;
        ItemBuilder itemBuilder = OraxenItems.getItemById(id);
        if(itemBuilder == null) return null;
        return itemBuilder.build();
    }
}
