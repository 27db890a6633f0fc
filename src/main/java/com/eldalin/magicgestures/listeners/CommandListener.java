/*
 * Cancels every command a player types while their `PlayerData` marks them as in the wardrobe.
 * `getOrAddPlayerData` creates a record for players who have none yet.
 */
package com.eldalin.magicgestures.listeners;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {
    private final MagicGestures plugin;

    public CommandListener() {
        this.plugin = MagicGestures.getInstance();
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event){
        Player player = event.getPlayer();
        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
        if(!playerData.isInWardrobe()) return;
        event.setCancelled(true);
    }
}
