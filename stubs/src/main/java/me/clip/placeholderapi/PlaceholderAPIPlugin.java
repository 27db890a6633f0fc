// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPIPlugin): keeps the registered
// expansions and answers the console line `papi NAME TEXT`.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    // expansions by lower-case identifier
    final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public PlaceholderAPIPlugin() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public boolean register(PlaceholderExpansion expansion) {
        if(expansion.getIdentifier() == null || !expansion.canRegister()) return false;
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    @Override
    public void onEnable() {
        // papi NAME TEXT: TEXT resolved for the online player NAME (or for no player)
        Console.register("papi", args -> {
            String text = String.join(" ", Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
            Console.print(PlaceholderAPI.setPlaceholders(args.length > 1 ? Bukkit.getPlayerExact(args[1]) : null, text));
        });
    }

    @Override
    public void onDisable() {
        if(instance == this) instance = null;
    }
}
