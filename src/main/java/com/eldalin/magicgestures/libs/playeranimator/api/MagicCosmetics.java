package com.eldalin.magicgestures.libs.playeranimator.api;

import com.francobm.magicosmetics.api.CosmeticType;
import com.francobm.magicosmetics.api.MagicAPI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Bridge to the MagicCosmetics plugin: its walking stick is the cosmetic held in the off hand.
 */
public class MagicCosmetics {

    public boolean hasOffHandCosmetic(Player player) {
        return MagicAPI.hasEquipCosmetic(player, CosmeticType.WALKING_STICK);
    }

    /**
     * Null when the player has no off-hand cosmetic.
     */
    public ItemStack getOffHandToGesture(Player player) {
        return MagicAPI.getEquipped(player, CosmeticType.WALKING_STICK);
    }
}
