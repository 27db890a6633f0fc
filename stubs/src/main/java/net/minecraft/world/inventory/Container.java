// Stand-in for the Minecraft server internals (net.minecraft.world.inventory.Container): a player's open container
// (its window id: 0, his own inventory, unless the server opened another) with its state id; its items are read
// from the Bukkit player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.PlayerInventory;

public class Container {
    public int j;
    private final EntityHuman owner;
    private int stateId;

    public Container(EntityHuman owner) {
        this.owner = owner;
    }

    public int j() {
        return stateId;
    }

    public int getStateId() {
        return j();
    }

    public int k() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public int incrementStateId() {
        return k();
    }

    /**
     * The 46 window slots: 0 crafting result, 1-4 crafting grid, 5-8 armour (head to feet), 9-35 main inventory,
     * 36-44 hotbar, 45 off hand.
     */
    public NonNullList<ItemStack> c() {
        Player player = (Player) owner.getBukkitEntity();
        PlayerInventory inventory = player.getInventory();
        EntityEquipment equipment = player.getEquipment();
        NonNullList<ItemStack> items = new NonNullList<>();
        for (int i = 0; i < 5; i++) {
            items.add(ItemStack.b);
        }
        items.add(new ItemStack(equipment.getHelmet()));
        items.add(new ItemStack(equipment.getChestplate()));
        items.add(new ItemStack(equipment.getLeggings()));
        items.add(new ItemStack(equipment.getBoots()));
        for (int i = 9; i < 36; i++) {
            items.add(new ItemStack(inventory.getItem(i)));
        }
        for (int i = 0; i < 9; i++) {
            items.add(new ItemStack(inventory.getItem(i)));
        }
        items.add(new ItemStack(equipment.getItemInOffHand()));
        return items;
    }
}
