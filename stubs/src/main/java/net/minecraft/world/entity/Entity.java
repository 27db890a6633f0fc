// Stand-in for the Minecraft server internals (net.minecraft.world.entity.Entity): id, uuid, position, rotation,
// velocity, riding and a data watcher; the members every revision calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.World;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DataWatcherObject<Byte> FLAGS = new DataWatcherObject<>(0, DataWatcherRegistry.a);

    public CraftEntity bukkitEntity;
    public final EntityTypes<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    public UUID uuid = UUID.randomUUID();
    public World level;
    // the level under the names older revisions read it by
    public World t;
    public World s;
    public World H;
    public double locX;
    public double locY;
    public double locZ;
    public float yaw;
    public float pitch;
    public boolean onGround = true;
    public double motX;
    public double motY;
    public double motZ;
    public float K;
    public Entity vehicle;
    public final List<Entity> passengers = new ArrayList<>();
    public boolean removed;
    protected final DataWatcher dataWatcher = new DataWatcher(this);

    public Entity(EntityTypes<?> type, World world) {
        this.type = type;
        this.level = world;
        this.t = world;
        this.s = world;
        this.H = world;
        dataWatcher.b(FLAGS, (byte) 0);
    }

    public int af() {
        return id;
    }

    public int getId() {
        return id;
    }

    public int ae() {
        return id;
    }

    public int ah() {
        return id;
    }

    public DataWatcher aj() {
        return dataWatcher;
    }

    public DataWatcher getDataWatcher() {
        return dataWatcher;
    }

    public DataWatcher ai() {
        return dataWatcher;
    }

    public DataWatcher al() {
        return dataWatcher;
    }

    public CraftEntity getBukkitEntity() {
        if (bukkitEntity == null) {
            bukkitEntity = CraftEntity.wrap(this);
        }
        return bukkitEntity;
    }

    /**
     * Sets position and rotation; an entity in a world gets its tracking updated.
     */
    public void b(double x, double y, double z, float yaw, float pitch) {
        this.locX = x;
        this.locY = y;
        this.locZ = z;
        this.yaw = yaw;
        this.pitch = pitch;
        if (level instanceof WorldServer world && !removed) {
            world.moved(this);
        }
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        b(x, y, z, yaw, pitch);
    }

    /**
     * Accepts any vehicle other than itself. The server's version also checks whether this pair
     * may ride and lets plug-ins cancel the mount.
     */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this) return false;
        if (this.vehicle != null) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.sendMount(this);
        return true;
    }

    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.passengers.remove(this);
        old.sendMount(this);
    }

    // tells everyone who sees this vehicle (and a riding player) its passengers
    private void sendMount(Entity rider) {
        PacketPlayOutMount packet = new PacketPlayOutMount(this);
        PlayerChunkMap.EntityTracker tracker = level instanceof WorldServer world ? world.getChunkProvider().a.G.get(id) : null;
        if (tracker != null) tracker.broadcast(packet);
        if (rider instanceof EntityPlayer player && player.c != null && (tracker == null || !tracker.getPlayers().contains(player))) {
            player.c.a(packet);
        }
    }

    public void discard() {
        if (level instanceof WorldServer world) {
            world.removeEntity(this);
        }
        removed = true;
    }

    public void j(boolean invisible) {
        setFlag(0x20, invisible);
    }

    public void setInvisible(boolean invisible) {
        j(invisible);
    }

    public boolean isInvisible() {
        return (dataWatcher.a(FLAGS) & 0x20) != 0;
    }

    private void setFlag(int mask, boolean on) {
        byte flags = dataWatcher.a(FLAGS);
        dataWatcher.b(FLAGS, (byte) (on ? flags | mask : flags & ~mask));
    }

    /**
     * Does nothing here, so setInvulnerable never stores the flag; the server's entity records it.
     */
    public void m(boolean invulnerable) {
    }

    public void setInvulnerable(boolean invulnerable) {
        m(invulnerable);
    }

    /** Damage: nothing here takes any (no DamageSource is ever made). */
    public boolean a(DamageSource source, float amount) {
        return false;
    }

    public boolean damageEntity(DamageSource source, float amount) {
        return a(source, amount);
    }

    public void m() {
    }

    public void n() {
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean bG() {
        return isVehicle();
    }

    public boolean bJ() {
        return isVehicle();
    }

    public boolean bM() {
        return isVehicle();
    }

    public boolean bN() {
        return isVehicle();
    }

    /**
     * Every passenger, and their passengers in turn.
     */
    public List<Entity> getAllPassengers() {
        List<Entity> all = new ArrayList<>();
        for (Entity passenger : passengers) {
            all.add(passenger);
            all.addAll(passenger.getAllPassengers());
        }
        return all;
    }

    public List<Entity> cJ() {
        return getAllPassengers();
    }

    public List<Entity> cM() {
        return getAllPassengers();
    }

    public List<Entity> cR() {
        return getAllPassengers();
    }

    public List<Entity> cQ() {
        return getAllPassengers();
    }

    /**
     * Throws here, as does the overload below, while the server's entity plays the sound at its
     * position.
     */
    public void playSound(SoundEffect sound, float volume, float pitch) {
        throw new UnsupportedOperationException();
    }

    public void a(SoundEffect sound, float volume, float pitch) {
        throw new UnsupportedOperationException();
    }
}
