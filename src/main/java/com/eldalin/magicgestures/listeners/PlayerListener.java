/*
 * Ties player lifecycle to plugin state. On join the player's data is loaded from SQL and the
 * player is injected into the animator. On quit the injection is removed, and any loaded data is
 * taken out of the wardrobe, saved and then dropped from the loader. After that, an active
 * gesture's vehicle is removed and the gesture is destroyed.
 */
package com.eldalin.magicgestures.listeners;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.entity.Donkey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final MagicGestures plugin;

    public PlayerListener() {
        this.plugin = MagicGestures.getInstance();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        this.plugin.getSql().loadPlayer(player, true);
        this.plugin.getPlayerAnimator().injectPlayer(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event){
        Player player = event.getPlayer();
        plugin.getPlayerAnimator().removePlayer(player);
        if(plugin.getPlayerDataLoader().hasPlayerData(player)){
            PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(player);
            // Leaving the wardrobe happens before `savePlayer`, so the stored record reflects the
            // player being outside it.
            playerData.leaveOutWardrobeFast();
            this.plugin.getSql().savePlayer(playerData, true);
            // Removal comes only after saving, since `savePlayer` still receives this data object.
            plugin.getPlayerDataLoader().removePlayerData(player);
        }

        if(!plugin.getPlayerDataLoader().hasPlayerGesture(player)) return;
        // The cast expects that a player with a gesture rides a `Donkey`. A null vehicle passes
        // the cast and is skipped below.
        Donkey entity = (Donkey) player.getVehicle();
        if(entity != null)
            entity.remove();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(player);
        playerCustomModel.destroy();
    }
}
