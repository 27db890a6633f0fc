/*
 * Makes toggling sneak take a player out of the wardrobe. It also stops players from leaving a
 * donkey tagged with "gesture" metadata, keeping them seated while a gesture runs.
 */
package com.eldalin.magicgestures.listeners;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.entity.Donkey;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;

public class SneakListener implements Listener {
    private final MagicGestures plugin;

    public SneakListener() {
        this.plugin = MagicGestures.getInstance();
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event){
        Player player = event.getPlayer();
        // A missing record is created here, so every sneak toggle reads or adds player data.
        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
        if(!playerData.isInWardrobe()) return;
        // The event fires on both pressing and releasing sneak, so whichever toggle comes first
        // triggers the exit.
        playerData.leaveOutWardrobe();
    }

    @EventHandler
    public void onDismount(VehicleExitEvent event){
        Vehicle vehicle = event.getVehicle();
        if(vehicle instanceof Donkey){
            Donkey donkey = (Donkey) event.getVehicle();
            // Donkeys without the "gesture" metadata dismount normally.
            if(!donkey.hasMetadata("gesture")) return;
            event.setCancelled(true);
        }
    }
}
