// Stand-in for the Minecraft server internals (net.minecraft.server.level.PlayerChunkMap): which players see which
// entity. A player sees every other entity of the same level within the tracker's range (horizontal blocks).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.EntityHuman;

/**
 * Keeps a tracker per entity id and sends each level player spawn or destroy packets as an entity
 * enters or leaves a horizontal circle of its range. Unlike the server, every entity starts at 48
 * blocks, the range is not capped by view distance, and it is rechecked at once on each add,
 * remove, move or range change instead of on the server's tick.
 */
public class PlayerChunkMap {
    private static final int DEFAULT_RANGE = 48;

    private final WorldServer level;
    // tracker per entity id
    public final Int2ObjectMap<EntityTracker> G = Int2ObjectMaps.synchronize(new Int2ObjectLinkedOpenHashMap<>());
    // the players of this level who are sent what they see
    private final Set<EntityPlayer> players = new CopyOnWriteArraySet<>();

    PlayerChunkMap(WorldServer level) {
        this.level = level;
    }

    void addEntity(Entity entity) {
        EntityTracker tracker = new EntityTracker(entity);
        G.put(entity.af(), tracker);
        for (EntityPlayer player : players) {
            tracker.update(player);
        }
    }

    void removeEntity(Entity entity) {
        EntityTracker tracker = G.remove(entity.af());
        if (tracker == null) return;
        for (EntityPlayer player : tracker.seenBy) {
            tracker.a(player);
        }
    }

    void addPlayer(EntityPlayer player) {
        players.add(player);
        addEntity(player);
        for (EntityTracker tracker : trackers()) {
            tracker.update(player);
        }
    }

    void removePlayer(EntityPlayer player) {
        players.remove(player);
        removeEntity(player);
        for (EntityTracker tracker : trackers()) {
            tracker.seenBy.remove(player);
        }
    }

    void move(Entity entity) {
        EntityTracker moved = G.get(entity.af());
        if (moved == null) return;
        for (EntityPlayer player : players) {
            moved.update(player);
        }
        if (entity instanceof EntityPlayer player && players.contains(player)) {
            for (EntityTracker tracker : trackers()) {
                tracker.update(player);
            }
        }
    }

    private List<EntityTracker> trackers() {
        synchronized (G) {
            return new ArrayList<>(G.values());
        }
    }

    private static void send(EntityPlayer player, Packet<?> packet) {
        if (player.c != null) player.c.a(packet);
    }

    /**
     * One entity's tracking: who sees it and how far it can be seen.
     */
    public class EntityTracker {
        private final Entity entity;
        private final Set<EntityPlayer> seenBy = new CopyOnWriteArraySet<>();
        private int range = DEFAULT_RANGE;

        EntityTracker(Entity entity) {
            this.entity = entity;
        }

        public Set<EntityPlayer> getPlayers() {
            return Collections.unmodifiableSet(new LinkedHashSet<>(seenBy));
        }

        /**
         * Starts showing the entity to the player: spawn, metadata, and its riding.
         */
        public void b(EntityPlayer player) {
            if (player == entity || !seenBy.add(player)) return;
            // Pairing sends only the spawn, every set data value and riding, where the server's
            // pairing also sends a living entity's equipment.
            send(player, entity instanceof EntityHuman human ? new PacketPlayOutNamedEntitySpawn(human) : new PacketPlayOutSpawnEntity(entity));
            send(player, new PacketPlayOutEntityMetadata(entity.af(), entity.aj().c()));
            if (!entity.passengers.isEmpty()) send(player, new PacketPlayOutMount(entity));
            if (entity.vehicle != null) send(player, new PacketPlayOutMount(entity.vehicle));
        }

        /**
         * Stops showing the entity to the player.
         */
        public void a(EntityPlayer player) {
            if (seenBy.remove(player)) send(player, new PacketPlayOutEntityDestroy(entity.af()));
        }

        public void setRange(int blocks) {
            range = blocks;
            for (EntityPlayer player : players) {
                update(player);
            }
        }

        public void broadcast(Packet<?> packet) {
            for (EntityPlayer player : seenBy) {
                send(player, packet);
            }
        }

        void update(EntityPlayer player) {
            double dx = player.locX - entity.locX;
            double dz = player.locZ - entity.locZ;
            if (player != entity && player.level == level && entity.level == level && dx * dx + dz * dz <= (double) range * range) {
                b(player);
            } else {
                a(player);
            }
        }
    }
}
