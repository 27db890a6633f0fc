// Stand-in for the MagicCosmetics plug-in (com.francobm.magicosmetics.MagicCosmetics): the cosmetic each player
// has equipped; console line `cosmetic NAME MATERIAL` equips an off-hand cosmetic (a walking stick).
package com.francobm.magicosmetics;

import com.francobm.magicosmetics.api.CosmeticType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;

public class MagicCosmetics extends JavaPlugin {
    private static MagicCosmetics instance;
    private final Map<UUID, Map<CosmeticType, ItemStack>> equipped = new HashMap<>();

    public MagicCosmetics() {
        instance = this;
    }

    public static MagicCosmetics getInstance() {
        return instance;
    }

    /**
     * Null when the player has no cosmetic of that type.
     */
    public ItemStack getEquipped(UUID player, CosmeticType type) {
        return equipped.getOrDefault(player, Map.of()).get(type);
    }

    @Override
    public void onEnable() {
        // Cosmetics are equipped only through this console line, and only in the walking-stick
        // slot; the real MagicCosmetics equips cosmetics through its own menus and commands.
        Console.register("cosmetic", args -> {
            Player player = args.length == 3 ? Bukkit.getPlayerExact(args[1]) : null;
            Material material = args.length == 3 ? Material.matchMaterial(args[2]) : null;
            if(player == null || material == null) {
                Console.print("Usage: cosmetic NAME MATERIAL (NAME an online player)");
                return;
            }
            equipped.computeIfAbsent(player.getUniqueId(), uuid -> new EnumMap<>(CosmeticType.class))
                    .put(CosmeticType.WALKING_STICK, new ItemStack(material));
            Console.print(player.getName() + " equipped the " + material.name() + " cosmetic in the off hand");
        });
    }

    @Override
    public void onDisable() {
        if(instance == this) instance = null;
    }
}
