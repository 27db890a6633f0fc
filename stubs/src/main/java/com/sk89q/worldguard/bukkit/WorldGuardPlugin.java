// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.bukkit.WorldGuardPlugin): the plug-in itself; flags
// are accepted until it enables; console line `region NAME X1 Y1 Z1 X2 Y2 Z2 FLAG allow|deny`.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() {
        instance = this;
        WorldGuard.create();
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    /**
     * The returned player keeps neither name nor id, whereas WorldGuard's wrapper holds the Bukkit
     * player itself.
     */
    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player.getName(), player.getUniqueId());
    }

    @Override
    public void onEnable() {
        WorldGuard.getInstance().getFlagRegistry().setInitialized(true);
        Console.register("region", args -> {
            Flag<?> flag = args.length == 10 ? WorldGuard.getInstance().getFlagRegistry().get(args[8]) : null;
            if(!(flag instanceof StateFlag stateFlag) || !args[9].matches("(?i)allow|deny")) {
                Console.print("Usage: region NAME X1 Y1 Z1 X2 Y2 Z2 FLAG allow|deny (FLAG a registered state flag)");
                return;
            }
            String world = Bukkit.getWorlds().get(0).getName();
            ProtectedCuboidRegion region = new ProtectedCuboidRegion(args[1], world, Integer.parseInt(args[2]), Integer.parseInt(args[3]),
                    Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]));
            region.setFlag(stateFlag, StateFlag.State.valueOf(args[9].toUpperCase()));
            WorldGuard.getInstance().getPlatform().getRegionContainer().addRegion(region);
            Console.print("Region " + args[1] + " in " + world + ": " + stateFlag.getName() + " " + args[9].toLowerCase());
        });
    }

    @Override
    public void onDisable() {
        if(instance == this) instance = null;
    }
}
