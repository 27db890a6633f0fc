// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity): a Bukkit Entity over a stand-in
// NMS entity (position, riding, velocity and removal live in the NMS entity; metadata here).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.animal.horse.EntityHorseDonkey;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class CraftEntity implements Entity {
    protected final CraftServer server;
    protected net.minecraft.world.entity.Entity entity;
    /**
     * Kept per wrapper object here, whereas CraftBukkit keeps entity metadata in the server's
     * shared store, keyed by the entity's UUID.
     */
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    public CraftEntity(CraftServer server, net.minecraft.world.entity.Entity entity) {
        this.server = server;
        this.entity = entity;
    }

    /** The Bukkit wrapper class for an NMS entity (what NMS Entity.getBukkitEntity creates once). */
    public static CraftEntity wrap(net.minecraft.world.entity.Entity entity) {
        CraftServer server = (CraftServer) Bukkit.getServer();
        if (entity instanceof EntityPlayer player) {
            return new CraftPlayer(server, player);
        }
        if (entity instanceof EntityHorseDonkey donkey) {
            return new CraftDonkey(server, donkey);
        }
        if (entity instanceof EntityArmorStand stand) {
            return new CraftArmorStand(server, stand);
        }
        if (entity instanceof EntityLiving living) {
            return new CraftLivingEntity(server, living);
        }
        return new CraftEntity(server, entity);
    }

    public net.minecraft.world.entity.Entity getHandle() {
        return entity;
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), entity.locX, entity.locY, entity.locZ, entity.yaw, entity.pitch);
    }

    @Override
    public World getWorld() {
        return entity.level instanceof WorldServer world ? world.getWorld() : null;
    }

    @Override
    public UUID getUniqueId() {
        return entity.uuid;
    }

    @Override
    public int getEntityId() {
        return entity.af();
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (entity.isVehicle() || entity.removed) {
            return false;
        }
        entity.stopRiding();
        // Only coordinates and angles are applied and the Location's world is ignored, whereas
        // CraftBukkit moves the entity into that world.
        entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        return true;
    }

    @Override
    public Vector getVelocity() {
        return new Vector(entity.motX, entity.motY, entity.motZ);
    }

    @Override
    public void setVelocity(Vector velocity) {
        entity.motX = velocity.getX();
        entity.motY = velocity.getY();
        entity.motZ = velocity.getZ();
    }

    @Override
    public boolean isOnGround() {
        return entity.onGround;
    }

    public boolean addPassenger(Entity passenger) {
        if (passenger == this) {
            throw new IllegalArgumentException("Entity cannot ride itself.");
        }
        return ((CraftEntity) passenger).getHandle().startRiding(entity);
    }

    @Override
    public Entity getVehicle() {
        return entity.vehicle == null ? null : entity.vehicle.getBukkitEntity();
    }

    @Override
    public void remove() {
        entity.discard();
    }

    /**
     * Does nothing in this stub, whereas CraftBukkit sets the entity's remaining fire ticks.
     */
    @Override
    public void setFireTicks(int ticks) {
    }

    @Override
    public void setInvulnerable(boolean flag) {
        entity.setInvulnerable(flag);
    }

    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, k -> new CopyOnWriteArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        values.add(newMetadataValue);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        List<MetadataValue> values = metadata.get(metadataKey);
        return values != null && !values.isEmpty();
    }

    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(metadataKey);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
            if (values.isEmpty()) {
                metadata.remove(metadataKey);
            }
        }
    }

    @Override
    public void sendMessage(String message) {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        // The NMS class's simple name, unlike CraftBukkit, which returns the entity's display
        // name.
        return entity.getClass().getSimpleName();
    }

    @Override
    public boolean hasPermission(String name) {
        return server.getPluginManager().defaultPermission(name, isOp());
    }

    public boolean isOp() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftEntity other && other.getEntityId() == getEntityId();
    }

    @Override
    public int hashCode() {
        return 7 * 29 + getEntityId();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + getEntityId() + "}";
    }
}
