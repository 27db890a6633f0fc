/*
 * Spawns an invisible, invulnerable, non-colliding tamed donkey for a player to ride, and removes
 * it again. createMounted must run first: entityMount stays null until then, and Tamed and both
 * removal methods do nothing while it is null. Tamed seats the player on the donkey and tags it
 * with "gesture" metadata holding the player's name, and removeMounted clears that tag before it
 * queues the removal.
 */
package com.eldalin.magicgestures.nms.v1_19_R3.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class MountedImpl implements Mounted {
    private boolean move = false;
    /**
     * Null until createMounted runs. Neither removal method resets it, so it keeps pointing at the
     * removed entity.
     */
    private EntityMount entityMount;

    public MountedImpl(boolean move){
        this.move = move;
    }

    /**
     * Returns the same object as getEntityMount, typed as EntityLiving. It is null before
     * createMounted.
     */
    public EntityLiving getMounted() {
        return entityMount;
    }

    @Override
    public LivingEntity getMountedBukkit() {
        return (LivingEntity) entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        // The location's world must be a CraftWorld; the cast unwraps it to the server world that
        // the entity is built in.
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        this.entityMount = new EntityMount(world);
        entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // Spawned with reason CUSTOM, so spawn listeners can tell it from natural spawns. The
        // Bukkit settings below are applied only once the entity is in the world.
        world.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        // Maximum domestication together with tamed true makes the donkey fully tamed before Tamed
        // assigns it an owner.
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        horse.setFireTicks(0);
    }

    /**
     * Returns false and changes nothing when no mount exists. Otherwise the player becomes owner,
     * is exempt from colliding with it and rides it, and true is returned.
     */
    @Override
    public boolean Tamed(Player player){
        if(entityMount == null)
            return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(player);
        entityMount.collidableExemptions.add(player.getUniqueId());
        entityMount.getBukkitEntity().addPassenger(player);
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }

    /**
     * Clears the metadata at once, but queues the entity's removal with runTask to run on the
     * server main thread on a later tick.
     */
    @Override
    public void removeMounted() {
        if(entityMount == null)
            return;
        MagicGestures plugin = MagicGestures.getInstance();
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }

    /**
     * Unlike removeMounted, this removes the entity at once on the calling thread and leaves the
     * "gesture" metadata in place.
     */
    @Override
    public void removeFastMounted() {
        if(entityMount == null)
            return;
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.remove();
    }

    public EntityMount getEntityMount() {
        return entityMount;
    }
}
