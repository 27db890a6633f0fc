// Stand-in for the Minecraft server internals (net.minecraft.world.item.ItemStack): a copy of a Bukkit item plus its
// NBT tag; printed with the Bukkit item's meta.
package net.minecraft.world.item;

import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.Material;

public class ItemStack {
    public static final ItemStack b = new ItemStack(null);

    private final org.bukkit.inventory.ItemStack bukkit;
    private NBTTagCompound tag;

    /**
     * Keeps a copy of the Bukkit item; null (or air) is the empty stack.
     */
    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.bukkit = bukkit == null || bukkit.getType() == Material.AIR ? null : bukkit.clone();
    }

    /**
     * A copy of the Bukkit item; air for the empty stack.
     */
    public org.bukkit.inventory.ItemStack getBukkit() {
        return bukkit == null ? new org.bukkit.inventory.ItemStack(Material.AIR) : bukkit.clone();
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public NBTTagCompound getOrCreateTag() {
        if (tag == null) tag = new NBTTagCompound();
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        if (bukkit == null) return "EMPTY";
        return bukkit.getAmount() + " " + bukkit.getType() + (bukkit.hasItemMeta() ? " " + bukkit.getItemMeta() : "") + (tag == null ? "" : " " + tag);
    }
}
