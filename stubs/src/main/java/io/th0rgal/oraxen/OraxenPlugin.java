// Stand-in for the Oraxen plug-in (io.th0rgal.oraxen.OraxenPlugin): its item registry and registered
// compatibilities; console line `item oraxen ID MATERIAL`.
package io.th0rgal.oraxen;

import io.th0rgal.oraxen.compatibilities.CompatibilityProvider;
import io.th0rgal.oraxen.items.ItemBuilder;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;
import standin.ItemLine;

public class OraxenPlugin extends JavaPlugin {
    private static OraxenPlugin instance;
    private final Map<String, ItemBuilder> items = new HashMap<>();
    private final Map<String, Class<? extends CompatibilityProvider<?>>> compatibilities = new HashMap<>();

    public OraxenPlugin() {
        instance = this;
    }

    public static OraxenPlugin get() {
        return instance;
    }

    public Map<String, ItemBuilder> getItems() {
        return items;
    }

    public Map<String, Class<? extends CompatibilityProvider<?>>> getCompatibilities() {
        return compatibilities;
    }

    @Override
    public void onEnable() {
        // Items come only from this console line, not from Oraxen's item configuration files.
        Console.register("item", ItemLine::run);
    }

    @Override
    public void onDisable() {
        if(instance == this) instance = null;
    }
}
