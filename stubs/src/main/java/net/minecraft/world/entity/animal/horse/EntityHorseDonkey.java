// Stand-in for the Minecraft server internals (net.minecraft.world.entity.animal.horse.EntityHorseDonkey): a donkey.
// Declares only what the plug-in's EntityMount calls or overrides, so every revision's EntityMount compiles.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityHorseDonkey extends EntityLiving {
    public EntityHorseDonkey(EntityTypes<? extends EntityHorseDonkey> type, World world) {
        super(type, world);
    }

    public void a(boolean baby) {
    }

    public void setBaby(boolean baby) {
        a(baby);
    }

    public void z(boolean persistent) {
    }

    protected void at() {
    }
}
