// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftEntityEquipment): the equipment of a
// non-player living entity; nothing here puts items on them, so every slot holds air.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class CraftEntityEquipment implements EntityEquipment {
    @Override
    public ItemStack getItemInMainHand() {
        return new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getBoots() {
        return new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getLeggings() {
        return new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getChestplate() {
        return new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getHelmet() {
        return new ItemStack(Material.AIR);
    }
}
