package com.eldalin.magicgestures.libs.playeranimator.api.model;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimatorPlugin;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitTask;

/**
 * The playing models, one per base entity, ticked on every server tick.
 */
public class ModelManager {
    // Read from the network threads (getPlayerModel) as well as the main thread.
    private final Map<UUID, PlayerModel> models = new ConcurrentHashMap<>();
    private BukkitTask task;

    /**
     * Starts the tick task; later calls leave the running one alone.
     */
    public void activate() {
        if (task != null) return;
        task = Bukkit.getScheduler().runTaskTimer(PlayerAnimatorPlugin.plugin, this::tick, 1L, 1L);
    }

    /**
     * Ticks every model once; a model whose tick says it has finished is despawned, which drops it.
     */
    public void tick() {
        for (PlayerModel model : models.values()) {
            if (model.tick()) {
                model.despawn();
            }
        }
    }

    public void registerModel(PlayerModel model) {
        models.put(model.getBase().getUniqueId(), model);
    }

    public void unregisterModel(PlayerModel model) {
        models.remove(model.getBase().getUniqueId(), model);
    }

    /**
     * @return The model playing on the entity, or null.
     */
    public PlayerModel getPlayerModel(Entity entity) {
        if (entity == null) return null;
        return models.get(entity.getUniqueId());
    }
}
