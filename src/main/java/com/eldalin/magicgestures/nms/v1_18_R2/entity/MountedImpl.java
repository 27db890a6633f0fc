/*
 * Spawns an invisible, tamed donkey for a player to ride during a gesture, and removes it
 * afterwards. createMounted must run first, because it builds the entity and sets entityMount,
 * which every other method reads. Before that call, Tamed returns false, both remove methods do
 * nothing and getMounted returns null. Tamed seats the player on the donkey and tags it with
 * gesture metadata holding the player's name, which removeMounted clears again.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Mounted;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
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

    public EntityLiving getMounted(){
        return entityMount;
    }

    /**
     * Makes the player the owner and seats him as a passenger. It then stores his name under the
     * gesture key, with the plugin as owner of that metadata.
     */
    @Override
    public boolean Tamed(Player player) {
        if(entityMount == null)
            return false;
        ((Donkey) entityMount.getBukkitEntity()).setOwner(player);
        entityMount.getBukkitEntity().addPassenger(player);
        entityMount.getBukkitEntity().setMetadata("gesture", new FixedMetadataValue(MagicGestures.getInstance(), player.getName()));
        return true;
    }

    @Override
    public LivingEntity getMountedBukkit() {
        return (LivingEntity) entityMount.getBukkitEntity();
    }

    /**
     * Removes the entity at once on the calling thread and leaves the gesture metadata in place,
     * unlike removeMounted.
     */
    @Override
    public void removeFastMounted(){
        if(entityMount == null)
            return;
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.remove();
    }

    /**
     * Clears the gesture metadata right away but leaves removal of the entity to a scheduler task,
     * which runs on the server thread at a later tick.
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

    @Override
    public void createMounted(Location location) {
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        entityMount = new EntityMount(world);
        entityMount.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The Bukkit setters below run only after the entity has been added to the world. The
        // donkey ends up invulnerable, non-collidable, age-locked, fully domesticated, tamed,
        // invisible and not burning.
        world.addFreshEntity(entityMount, CreatureSpawnEvent.SpawnReason.CUSTOM);
        Donkey horse = (Donkey) entityMount.getBukkitEntity();
        horse.setInvulnerable(true);
        horse.setCollidable(false);
        horse.setAgeLock(true);
        horse.setDomestication(horse.getMaxDomestication());
        horse.setTamed(true);
        horse.setInvisible(true);
        horse.setFireTicks(0);
    }

    public EntityMount getEntityMount() {
        return entityMount;
    }
}
