/*
 * Ends a player's running gesture without its end animation as soon as the player takes damage.
 * Non-player victims and players with no gesture are left alone.
 */
package com.eldalin.magicgestures.listeners;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class DamageListener implements Listener {
    private final MagicGestures plugin;

    public DamageListener() {
        this.plugin = MagicGestures.getInstance();
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event){
        Entity entity = event.getEntity();
        if(!(entity instanceof Player)) return;
        Player player = (Player) entity;
        // Null means the player has no gesture running, and then nothing is done.
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(player);
        if(playerCustomModel == null) return;
        // `destroyWithoutEndAnimation` is used here rather than `destroy`.
        playerCustomModel.destroyWithoutEndAnimation();
    }

    /**
     * EntityDamageByEntityEvent extends EntityDamageEvent, so onEntityDamage also sees this event. The
     * same gesture may be told to end twice.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event){
        Entity entity = event.getEntity();
        if(!(entity instanceof Player)) return;
        Player player = (Player) entity;
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(player);
        if(playerCustomModel == null) return;
        playerCustomModel.destroyWithoutEndAnimation();
    }
}
