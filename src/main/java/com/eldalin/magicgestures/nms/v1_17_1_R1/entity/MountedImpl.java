/*
 * Manages one invisible, invulnerable donkey used as a seat for a player during a gesture.
 * createMounted must run first. Until then entityMount is null, so Tamed returns false, both
 * remove methods return early, getMounted returns null and getMountedBukkit throws. Tamed makes
 * the player the owner, seats them and tags the entity with gesture metadata holding the player's
 * name. removeMounted clears that tag and removes the entity on a scheduled task, while
 * removeFastMounted removes it at once and leaves the metadata in place.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class MountedImpl implements Mounted {

    private boolean move = false;
    private EntityMount entityMount;

    public MountedImpl(boolean move) {
        this.move = move;
    }

    public EntityLiving getMounted()
    {
        return this.entityMount;
    }

    @Override
    public LivingEntity getMountedBukkit() {
        return (LivingEntity) entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        entityMount = new EntityMount(world);
        entityMount.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The entity is added with the CUSTOM spawn reason first. Its Bukkit wrapper is then set
        // up, with domestication at the maximum and the tamed flag set.
        world.addEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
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
        // With no mount created, nothing is changed and false is returned.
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
        entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        // The metadata is removed immediately, but the entity itself is removed by a task the
        // Bukkit scheduler runs on the main server thread on a later tick.
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }

    @Override
    public void removeFastMounted() {
        if(entityMount == null) return;
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.remove();
    }

    public EntityMount getEntityMount(){
        return this.entityMount;
    }
}
