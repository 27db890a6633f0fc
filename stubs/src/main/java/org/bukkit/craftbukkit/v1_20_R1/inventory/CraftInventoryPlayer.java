// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryPlayer): the player's 41
// slots (0-8 hot bar, 9-35 storage, 36-39 boots..helmet, 40 off hand) and the held slot; also his EntityEquipment.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory, EntityEquipment {
    private int heldItemSlot;

    public CraftInventoryPlayer(HumanEntity holder) {
        super(InventoryType.PLAYER, 41, "Player", holder);
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(39);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(38);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(37);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(36);
    }

    /** The held item; an AIR stack when the hand is empty (as CraftBukkit returns). */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        // A copy here, so changes to it leave the slot as is, whereas CraftBukkit returns a mirror
        // that writes through to the slot.
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone();
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone();
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot (" + slot + ") is not between 0 and 8 inclusive");
        }
        heldItemSlot = slot;
    }
}
