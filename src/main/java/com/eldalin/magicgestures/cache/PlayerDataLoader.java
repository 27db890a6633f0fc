/*
 * Keeps two per-player caches keyed by UUID: PlayerData records, and the PlayerCustomModel that
 * plays a gesture for each player. getOrAddPlayerGesture fires a GesturePlayAnimationEvent before
 * it either creates a model or switches the existing one to the new gesture. A cancelled event
 * leaves the cache unchanged. getWardrobeGesture applies the "default" gesture without firing the
 * event.
 */
package com.eldalin.magicgestures.cache;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.events.GesturePlayAnimationEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerDataLoader {
    private final MagicGestures plugin;
    private final Map<UUID, PlayerCustomModel> playersModel;
    private final Map<UUID, PlayerData> playersData;

    public PlayerDataLoader() {
        this.plugin = MagicGestures.getInstance();
        this.playersModel = new HashMap<>();
        this.playersData = new HashMap<>();
    }

    public PlayerCustomModel getPlayerGesture(Player player) {
        return this.playersModel.get(player.getUniqueId());
    }

    public boolean hasPlayerGesture(Player player) {
        return this.playersModel.containsKey(player.getUniqueId());
    }

    /**
     * Both branches fire the event first, so listeners can cancel playback whether or not the
     * player already has a model; only after that is a model created and started, or the existing
     * one switched.
     */
    public void getOrAddPlayerGesture(PlayerData playerData, Gesture gesture) {
        if (!this.playersModel.containsKey(playerData.getUniqueId())) {
            GesturePlayAnimationEvent event = new GesturePlayAnimationEvent(playerData, gesture);
            plugin.getServer().getPluginManager().callEvent(event);
            if(event.isCancelled()) return;
            addPlayerGesture(playerData, gesture);
            return;
        }
        GesturePlayAnimationEvent event = new GesturePlayAnimationEvent(playerData, gesture);
        plugin.getServer().getPluginManager().callEvent(event);
        if(event.isCancelled()) return;
        PlayerCustomModel playerCustomModel = this.playersModel.get(playerData.getUniqueId());
        playerCustomModel.changeGestureAnimation(gesture);
    }

    public void addPlayerGesture(PlayerData playerData, Gesture gesture) {
        // The model gets the viewer that the animator's NMS layer returns for this player, and it
        // starts playing before it is cached, replacing any model stored under the same UUID.
        PlayerCustomModel playerCustomModel = new PlayerCustomModel(playerData, gesture, plugin.getPlayerAnimator().getNms().getViewer(playerData.getPlayer()));
        playerCustomModel.playAnimation();
        this.playersModel.put(playerData.getUniqueId(), playerCustomModel);
    }

    public void removePlayerGesture(Player player) {
        this.playersModel.remove(player.getUniqueId());
    }

    public PlayerCustomModel getWardrobeGesture(PlayerData playerData) {
        if (!this.playersModel.containsKey(playerData.getUniqueId())) {
            // A wardrobe model is built with a null viewer, unlike the models made in
            // addPlayerGesture.
            PlayerCustomModel playerCustomModel = new PlayerCustomModel(playerData, plugin.getGesturesLoader().getGesture("default"), null);
            playerCustomModel.playAnimation();
            this.playersModel.put(playerData.getUniqueId(), playerCustomModel);
            return playerCustomModel;
        }
        PlayerCustomModel playerCustomModel = this.playersModel.get(playerData.getUniqueId());
        playerCustomModel.changeGestureAnimation(plugin.getGesturesLoader().getGesture("default"));
        return playerCustomModel;
    }

    public Map<UUID, PlayerCustomModel> getPlayersModel() {
        return playersModel;
    }

    public Map<UUID, PlayerData> getPlayersData() {
        return playersData;
    }

    public boolean hasPlayerData(Player player) {
        return this.playersData.containsKey(player.getUniqueId());
    }

    /**
     * Creates and caches a PlayerData on first request, so repeated calls for the same player
     * return the same instance.
     */
    public PlayerData getOrAddPlayerData(Player player) {
        if (!this.playersData.containsKey(player.getUniqueId())) {
            PlayerData playerData = new PlayerData(player);
            this.playersData.put(player.getUniqueId(), playerData);
            return playerData;
        }
        return this.playersData.get(player.getUniqueId());
    }

    public PlayerData getPlayerData(Player player) {
        return this.playersData.get(player.getUniqueId());
    }

    public void removePlayerData(Player player) {
        // The player's HUD entity, if there is one, is despawned before the record is dropped, so
        // it does not stay in the world.
        PlayerData playerData = this.playersData.get(player.getUniqueId());
        if(playerData.getEntityHud() != null) {
            playerData.getEntityHud().despawn();
        }
        this.playersData.remove(player.getUniqueId());
    }
}
