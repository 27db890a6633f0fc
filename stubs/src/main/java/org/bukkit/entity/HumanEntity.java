// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, AnimalTamer, InventoryHolder {
    @Override
    String getName();

    @Override
    PlayerInventory getInventory();

    /** On LivingEntity in Bukkit; only a player's equipment is read here. */
    EntityEquipment getEquipment();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    /** Paper API: the game mode before the last change, or null. */
    GameMode getPreviousGameMode();
}
