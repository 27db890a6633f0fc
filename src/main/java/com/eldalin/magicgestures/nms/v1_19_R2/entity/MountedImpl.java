/*
 * Spawns and manages an invisible mount for a gesture, through the server's own entity classes.
 * createMounted builds an EntityMount at a location, adds it to the world and sets it up through
 * its Bukkit Donkey view as invulnerable, non-collidable, age-locked, fully tamed and invisible.
 * Tamed then sets the player as owner, seats them on it and tags it with "gesture" metadata.
 * removeMounted or removeFastMounted takes it away. createMounted must run first: the other
 * methods return early while no mount exists, except getMountedBukkit, which dereferences it
 * directly.
 */
package com.eldalin.magicgestures.nms.v1_19_R2.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class MountedImpl implements Mounted {
    private boolean move = false;
    /**
     * Null until createMounted runs, and replaced on each later call; neither remove method sets
     * it back to null, so later calls still see the old entity.
     */
    private EntityMount entityMount;

    public MountedImpl(boolean move) {
        this.move = move;
    }

    public EntityLiving getMounted() {
        return entityMount;
    }

    @Override
    public LivingEntity getMountedBukkit() {
        return (LivingEntity) entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        entityMount = new EntityMount(world);
        // Coordinates and rotation are taken from the location before the entity is added to the
        // world on the next line.
        entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        world.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        // Casts the Bukkit view to Donkey, so EntityMount's Bukkit entity must be one or this
        // throws ClassCastException.
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        horse.setFireTicks(0);
    }

    @Override
    public boolean Tamed(Player player) {
        // Returns false and changes nothing when no mount has been created; otherwise it always
        // returns true.
        if(entityMount == null) return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(player);
        entityMount.getBukkitEntity().addPassenger(player);
        // Stores the player's name under the key "gesture", owned by the plugin instance;
        // removeMounted removes this same key.
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }

    @Override
    public void removeMounted() {
        if(entityMount == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        // The metadata is dropped at once, but the entity itself is removed by a task that the
        // Bukkit scheduler runs on the main thread in a later tick.
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }

    @Override
    public void removeFastMounted() {
        if(entityMount == null) return;
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        // Unlike removeMounted, this removes the entity at once on the calling thread and leaves
        // the "gesture" metadata in place.
        horse.remove();
    }

    public EntityMount getEntityMount() {
        return entityMount;
    }
}
