// Stand-in for the MagicCosmetics plug-in (com.francobm.magicosmetics.api.MagicAPI): a player's equipped
// cosmetics; only the members the plug-in calls.
package com.francobm.magicosmetics.api;

import com.francobm.magicosmetics.MagicCosmetics;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class MagicAPI {

    private MagicAPI() {
    }

    public static boolean hasEquipCosmetic(Player player, CosmeticType type) {
        return getEquipped(player, type) != null;
    }

    /**
     * A copy of the equipped cosmetic's item, null when none is equipped (or MagicCosmetics is not running).
     */
    public static ItemStack getEquipped(Player player, CosmeticType type) {
        MagicCosmetics plugin = MagicCosmetics.getInstance();
        ItemStack item = plugin == null ? null : plugin.getEquipped(player.getUniqueId(), type);
        return item == null ? null : item.clone();
    }
}
