// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftLivingEntity): a Bukkit LivingEntity
// over a stand-in NMS EntityLiving.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.entity.LivingEntity;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    public CraftLivingEntity(CraftServer server, EntityLiving entity) {
        super(server, entity);
    }

    @Override
    public EntityLiving getHandle() {
        return (EntityLiving) entity;
    }

    /**
     * Does nothing here, whereas CraftBukkit sets the NMS entity's collides flag.
     */
    @Override
    public void setCollidable(boolean collidable) {
    }

    @Override
    public void setInvisible(boolean invisible) {
        entity.setInvisible(invisible);
    }

    @Override
    public boolean isInvisible() {
        return entity.isInvisible();
    }
}
