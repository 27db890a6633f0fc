/*
 * Manages the lifetime of one EntityMount. createMounted spawns it into the world at a location
 * and sets it up through the Bukkit donkey interface. Tamed seats a player on it and tags it with
 * that player's name. The two remove methods take it away later or at once. Every method apart
 * from createMounted does nothing, or returns false, while no mount has been created.
 */
package com.eldalin.magicgestures.nms.v1_17_R1.entity;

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

    /**
     * Stored by the constructor but not read anywhere here.
     */
    private boolean move = false;
    private EntityMount entityMount;

    public MountedImpl(boolean move) {
        this.move = move;
    }

    public EntityLiving getMounted() {
        // Null until createMounted has run.
        return this.entityMount;
    }

    @Override
    public LivingEntity getMountedBukkit() {
        return (LivingEntity) this.entityMount.getBukkitEntity();
    }

    @Override
    public void createMounted(Location location) {
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        this.entityMount = new EntityMount(world);
        this.entityMount.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // Added to the world with the CUSTOM spawn reason before the Bukkit setters run.
        world.addEntity(this.entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        Donkey horse = (Donkey) this.entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        // Domestication is raised to its maximum along with tamed, so the donkey counts as fully
        // trained.
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        horse.setFireTicks(0);
    }

    @Override
    public boolean Tamed(Player player) {
        // Returns false when createMounted has not run yet.
        if(this.entityMount == null) return false;
        ((Donkey) this.entityMount.getBukkitEntity()).setOwner(player);
        this.entityMount.getBukkitEntity().addPassenger(player);
        // The metadata is owned by the plugin instance and holds the player's name under the key
        // "gesture".
        this.entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }

    @Override
    public void removeMounted() {
        if(this.entityMount == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        this.entityMount.getBukkitEntity().removeMetadata("gesture", plugin);
        Donkey horse = (Donkey) this.entityMount.getBukkitEntity();
        // The metadata is cleared at once, but the entity is removed by a task run later on the
        // server's main thread.
        plugin.getServer().getScheduler().runTask(plugin, horse::remove);
    }

    @Override
    public void removeFastMounted() {
        if(this.entityMount == null) return;
        Donkey horse = (Donkey) this.entityMount.getBukkitEntity();
        // Removes the entity right away, on the calling thread, without clearing the "gesture"
        // metadata.
        horse.remove();
    }

    public EntityMount getEntityMount() {
        return entityMount;
    }
}
