/*
 * Wraps one EntityMount behind PlayerAnimator's Mounted interface: createMounted spawns and
 * configures it, Tamed seats a player on it and tags it, and the two remove methods take it out of
 * the world. createMounted must run first, because Tamed and both remove methods do nothing while
 * no mount exists and getMountedBukkit needs it.
 */
package com.eldalin.magicgestures.nms.v1_20_R1.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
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
        return entityMount;
    }

    @Override
    public LivingEntity getMountedBukkit() {
        return (LivingEntity) entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        // The Bukkit world is unwrapped to its server handle so the entity can be constructed and
        // added directly, with the CUSTOM spawn reason.
        WorldServer worldServer = ((CraftWorld) location.getWorld()).getHandle();
        this.entityMount = new EntityMount(worldServer);
        // Position and rotation are set before addFreshEntity, so the mount is added already at
        // the given location and facing.
        entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        worldServer.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        // Remaining setup goes through the Bukkit Donkey view: invulnerable, not collidable,
        // age-locked, fully domesticated, tamed, invisible and not burning.
        Donkey horse = ((Donkey) entityMount.getBukkitEntity());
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
        if(entityMount == null)
            return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(player);
        entityMount.getBukkitEntity().addPassenger(player);
        // Tags the mount with "gesture" metadata holding the rider's name and owned by the plugin
        // instance; removeMounted clears this tag.
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }
    @Override
    public void removeMounted() {
        if(entityMount == null)
            return;
        MagicGestures plugin = MagicGestures.getInstance();
        // Metadata is removed at once, but the entity itself is removed by the scheduler on a
        // later main-thread tick; removeFastMounted removes the entity immediately and leaves the
        // metadata in place.
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = ((Donkey) entityMount.getBukkitEntity());
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }
    @Override
    public void removeFastMounted() {
        if(entityMount == null)
            return;
        Donkey horse = ((Donkey) entityMount.getBukkitEntity());
        horse.remove();
    }
    public EntityMount getEntityMount() {
        return entityMount;
    }
}
