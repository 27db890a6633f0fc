/*
 * Blocks teleports for players in the wardrobe or with a live gesture. `acceptTeleport` acts as a
 * one-shot pass. For example, with the flag set to true, the next teleport goes through and resets
 * it to false, and the following teleport is cancelled again.
 */
package com.eldalin.magicgestures.listeners;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class TeleportListener implements Listener {
    private final MagicGestures plugin;

    public TeleportListener() {
        this.plugin = MagicGestures.getInstance();
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event){
        Player player = event.getPlayer();
        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
        if(playerData.isInWardrobe()){
            if(playerData.isAcceptTeleport()){
                playerData.setAcceptTeleport(false);
                return;
            }
            event.setCancelled(true);
            return;
        }
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(player);
        if(playerCustomModel == null) return;
        // A gesture already marked destroyed no longer holds the player in place.
        if(playerCustomModel.isDestroy()) return;
        event.setCancelled(true);
    }
}
