// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftArmorStand): a Bukkit ArmorStand over a
// stand-in NMS EntityArmorStand.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.entity.ArmorStand;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    public CraftArmorStand(CraftServer server, EntityArmorStand entity) {
        super(server, entity);
    }

    @Override
    public EntityArmorStand getHandle() {
        return (EntityArmorStand) entity;
    }
}
