/*
 * Manages one EntityMount used by a gesture: createMounted builds it at a location and adds it to
 * the world, Tamed seats the owner on it and tags it, and removeMounted or removeFastMounted takes
 * it away. Until createMounted runs the mount is null, so Tamed returns false and both removal
 * methods return without doing anything. Each createMounted call replaces the reference to any
 * earlier mount.
 */
package com.eldalin.magicgestures.nms.v1_18_R1.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class MountedImpl implements Mounted {
    private EntityMount entityMount;
    private boolean move = false;

    public MountedImpl(boolean move) {
        this.move = move;
    }

    public EntityLiving getMounted() {
        return entityMount;
    }

    @Override
    public org.bukkit.entity.LivingEntity getMountedBukkit() {
        return (org.bukkit.entity.LivingEntity) entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        WorldServer world = ((CraftWorld)location.getWorld()).getHandle();
        this.entityMount = new EntityMount(world);
        this.entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // Added with SpawnReason.CUSTOM; the Bukkit-side settings below are applied only once it
        // is in the world.
        world.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        // The cast relies on EntityMount extending the donkey entity.
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        // Fire ticks are reset to 0 so the new mount does not start burning.
        horse.setFireTicks(0);
    }

    @Override
    public boolean Tamed(Player owner) {
        // Returns false before createMounted; otherwise the owner is set, added as passenger and
        // recorded in metadata, and the result is true.
        if(entityMount == null) return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(owner);
        entityMount.getBukkitEntity().addPassenger(owner);
        // The gesture metadata holds the owner's name and is removed again by removeMounted.
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), owner.getName()));
        return true;
    }

    @Override
    public void removeMounted() {
        if(entityMount == null){
            return;
        }
        MagicGestures plugin = MagicGestures.getInstance();
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        // Metadata is cleared at once, while removal of the entity is deferred to the next server
        // tick through runTask; removeFastMounted removes it immediately instead.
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
