// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory): an inventory as an array
// of slots, with its type, title and holder (chests from Bukkit.createInventory, the player's crafting grid).
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps the slots in a plain array of Bukkit stacks with no Minecraft container behind it, unlike
 * CraftBukkit, whose inventory wraps a server-side container, so nothing written here reaches the
 * world.
 */
public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final String title;
    private final InventoryHolder holder;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryType type, int size, String title, InventoryHolder holder) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
        this.holder = holder;
    }

    /** The title the inventory was created with. */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
