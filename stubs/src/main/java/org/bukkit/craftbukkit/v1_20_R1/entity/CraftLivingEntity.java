// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftLivingEntity): a Bukkit LivingEntity
// over a stand-in NMS EntityLiving.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private boolean collidable = true;
    private EntityEquipment equipment;

    public CraftLivingEntity(CraftServer server, EntityLiving entity) {
        super(server, entity);
    }

    @Override
    public EntityLiving getHandle() {
        return (EntityLiving) entity;
    }

    @Override
    public EntityEquipment getEquipment() {
        if (equipment == null) {
            equipment = new CraftEntityEquipment();
        }
        return equipment;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public void setInvisible(boolean invisible) {
        entity.setInvisible(invisible);
    }
}
