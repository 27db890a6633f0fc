// Stand-in for the Minecraft server internals (net.minecraft.server.level.WorldServer): a level holding its entities
// and tracking which players see each.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class WorldServer extends World {
    public final String name;
    public CraftWorld world;
    private final Map<Integer, Entity> entities = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ChunkProviderServer chunkProvider = new ChunkProviderServer(this);
    public final PersistentEntitySectionManager<Entity> M = new PersistentEntitySectionManager<>(this::getEntity);

    public WorldServer(MinecraftServer server, String name) {
        this.name = name;
    }

    public CraftWorld getWorld() {
        if (world == null) world = new CraftWorld(this);
        return world;
    }

    public ChunkProviderServer getChunkProvider() {
        return chunkProvider;
    }

    /**
     * Adds the entity to this level; players in range are sent its spawn.
     */
    public void addFreshEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        if (entities.containsKey(entity.af())) return;
        place(entity);
        entities.put(entity.af(), entity);
        chunkProvider.a.addEntity(entity);
    }

    public void addEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        addFreshEntity(entity, reason);
    }

    /**
     * Removes the entity: its riders get off, it leaves its vehicle, and who saw it is sent its destroy.
     */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.af()) == null) return;
        for (Entity passenger : new ArrayList<>(entity.passengers)) {
            passenger.stopRiding();
        }
        entity.stopRiding();
        chunkProvider.a.removeEntity(entity);
        entity.removed = true;
    }

    public Collection<Entity> getEntities() {
        synchronized (entities) {
            return new ArrayList<>(entities.values());
        }
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /**
     * A joining player: he is sent what he sees, and who sees him is sent his spawn.
     */
    public void addPlayerJoin(EntityPlayer player) {
        place(player);
        entities.put(player.af(), player);
        chunkProvider.a.addPlayer(player);
    }

    /**
     * A quitting player: who saw him is sent his destroy.
     */
    public void removePlayerQuit(EntityPlayer player) {
        player.stopRiding();
        // untracked (destroy packets) while the entity can still be looked up, as the server does
        chunkProvider.a.removePlayer(player);
        entities.remove(player.af());
    }

    /**
     * Called by an entity whose position changed: tracking follows it.
     */
    public void moved(Entity entity) {
        if (entities.containsKey(entity.af())) chunkProvider.a.move(entity);
    }

    private void place(Entity entity) {
        entity.level = this;
        entity.t = this;
        entity.s = this;
        entity.H = this;
        entity.removed = false;
    }
}
