// Stand-in for the ItemsAdder plug-in (dev.lone.itemsadder.main.ItemsAdder): its custom item registry;
// console line `item itemsadder ID MATERIAL`.
package dev.lone.itemsadder.main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;
import standin.ItemLine;

public class ItemsAdder extends JavaPlugin {
    private static ItemsAdder instance;
    private final Map<String, ItemStack> items = new HashMap<>();

    public ItemsAdder() {
        instance = this;
    }

    public static ItemsAdder get() {
        return instance;
    }

    public Map<String, ItemStack> getItems() {
        return items;
    }

    @Override
    public void onEnable() {
        // Items come only from this console line, not from ItemsAdder's configuration files.
        Console.register("item", ItemLine::run);
    }

    @Override
    public void onDisable() {
        if(instance == this) instance = null;
    }
}
