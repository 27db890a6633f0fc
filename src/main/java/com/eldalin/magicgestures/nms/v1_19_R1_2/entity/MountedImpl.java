/*
 * Spawns a hidden, invulnerable, tamed donkey at a location, makes a player its owner and
 * passenger, and later removes it either through the Bukkit scheduler or at once. createMounted
 * must run first: until then entityMount is null, so Tamed returns false and both removal methods
 * do nothing.
 */
package com.eldalin.magicgestures.nms.v1_19_R1_2.entity;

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
    /**
     * Null until createMounted; every method that uses it casts its Bukkit entity to Donkey, so it
     * must be a donkey.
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
        entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        world.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        // Full domestication together with setTamed leaves the donkey tamed before Tamed assigns
        // it an owner.
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        horse.setFireTicks(0);
    }

    @Override
    public boolean Tamed(Player player) {
        // Returns false with no effect when createMounted has not run yet.
        if(entityMount == null) return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(player);
        entityMount.getBukkitEntity().addPassenger(player);
        // Tags the donkey with the rider's name under this plugin; removeMounted clears the tag
        // using the same plugin key.
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }

    @Override
    public void removeMounted() {
        if(entityMount == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        // The tag is cleared now, but the removal is handed to the scheduler as a task;
        // removeFastMounted instead removes the entity in the calling thread.
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }

    @Override
    public void removeFastMounted() {
        if(entityMount == null) return;
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.remove();
    }

    public EntityMount getEntityMount() {
        return entityMount;
    }
}
