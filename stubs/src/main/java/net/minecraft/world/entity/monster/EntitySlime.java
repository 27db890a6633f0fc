// Stand-in for the Minecraft server internals (net.minecraft.world.entity.monster.EntitySlime): compile-only for the
// revisions that use it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntitySlime extends EntityLiving {

    public EntitySlime(EntityTypes<? extends EntitySlime> type, World world) {
        super(type, world);
    }

    public void d(boolean value) {
        throw new UnsupportedOperationException();
    }
}
