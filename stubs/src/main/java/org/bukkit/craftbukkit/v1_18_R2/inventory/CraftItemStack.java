// Stand-in for CraftBukkit revision v1_18_R2 (org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_18_R2.inventory;

import net.minecraft.world.item.ItemStack;

public class CraftItemStack {

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        throw new UnsupportedOperationException();
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack original) {
        throw new UnsupportedOperationException();
    }
}
