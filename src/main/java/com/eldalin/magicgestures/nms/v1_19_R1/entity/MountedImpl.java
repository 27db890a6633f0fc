/*
 * Manages a single hidden mount for a player. createMounted spawns an EntityMount into the world
 * at a location, then uses its Bukkit view to make it invulnerable, non-colliding, age-locked,
 * fully domesticated, tamed and invisible. Tamed makes a player its owner and passenger and tags
 * it with gesture metadata holding that player's name. removeMounted and removeFastMounted take it
 * away. Tamed and both removals do nothing while no mount has been created.
 */
package com.eldalin.magicgestures.nms.v1_19_R1.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class MountedImpl implements Mounted {
    private boolean move = false;
    private EntityMount entityMount;
    public MountedImpl(boolean move){
        this.move = move;
    }

    public EntityLiving getMounted() {
        // Null until createMounted has run.
        return entityMount;
    }
    @Override
    public LivingEntity getMountedBukkit() {
        // Requires createMounted to have run first.
        return (LivingEntity) entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        // Each call builds a new mount and overwrites the reference, so an earlier mount can no
        // longer be reached through this object.
        entityMount = new EntityMount(world);
        entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        world.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        // Domestication is raised to its maximum before the horse is marked tamed.
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        horse.setFireTicks(0);

    }

    @Override
    public boolean Tamed(Player player) {
        // Returns false only when no mount exists, and every other call returns true.
        if(entityMount == null) return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(player);
        entityMount.getBukkitEntity().addPassenger(player);
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }

    @Override
    public void removeMounted() {
        if(entityMount == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        // The metadata is cleared at once, while the entity itself is removed later by a task
        // handed to the scheduler.
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }

    @Override
    public void removeFastMounted() {
        if(entityMount == null) return;
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        // Removes the entity immediately, without the scheduler, and leaves the gesture metadata
        // in place.
        horse.remove();
    }

    public EntityMount getEntityMount() {
        return entityMount;
    }

}
