// Stand-in for the Minecraft server internals (net.minecraft.world.entity.EntityLiving): a living entity.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.World;

public abstract class EntityLiving extends Entity {
    public final Set<UUID> collidableExemptions = new HashSet<>();

    protected EntityLiving(EntityTypes<?> type, World world) {
        super(type, world);
    }

    /**
     * Fall damage: nothing here takes any.
     */
    public boolean a(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    protected int d(float fallDistance, float damageMultiplier) {
        return 0;
    }

    protected void e(DamageSource source) {
    }
}
