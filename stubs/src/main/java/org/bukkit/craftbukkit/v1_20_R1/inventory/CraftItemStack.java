// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack): copies between Bukkit
// and stand-in NMS items; a head's texture travels as the NMS tag SkullOwner.Properties.textures[0].Value.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.nbt.GameProfileSerializer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType().isAir()) {
            return net.minecraft.world.item.ItemStack.b;
        }
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(original);
        if (original.getItemMeta() instanceof SkullMeta skull && skull.getStandInTexture() != null) {
            // The profile id is a name-based UUID of the texture text, so equal textures give
            // equal ids, whereas CraftBukkit writes the head's stored profile instead.
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(skull.getStandInTexture().getBytes(StandardCharsets.UTF_8)), null);
            profile.getProperties().put("textures", new Property("textures", skull.getStandInTexture()));
            stack.getOrCreateTag().set("SkullOwner", GameProfileSerializer.serialize(new NBTTagCompound(), profile));
        }
        return stack;
    }

    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        ItemStack stack = original.getBukkit();
        NBTTagCompound tag = original.getTag();
        if (tag != null && tag.hasKey("SkullOwner")) {
            ItemMeta meta = stack.getItemMeta();
            if (meta instanceof SkullMeta skull) {
                NBTTagList textures = tag.getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                skull.setStandInTexture(textures.size() > 0 ? textures.getCompound(0).getString("Value") : null);
                stack.setItemMeta(skull);
            }
        }
        return stack;
    }
}
