package com.eldalin.magicgestures.providers.worldguard;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.events.GesturePlayAnimationEvent;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Adds the state flag "magicgestures-play" (default allow) to WorldGuard. Where a region denies it, gestures
 * cannot be played. WorldGuard only accepts new flags while plugins load, so this is built in onLoad.
 */
public class WorldGuard implements Listener {
    private StateFlag flag;

    public WorldGuard(MagicGestures plugin) {
        FlagRegistry registry = com.sk89q.worldguard.WorldGuard.getInstance().getFlagRegistry();
        try {
            StateFlag stateFlag = new StateFlag("magicgestures-play", true);
            registry.register(stateFlag);
            flag = stateFlag;
        } catch (FlagConflictException exception) {
            // Another plugin, or an earlier load of this one, has the name already; its flag is used if it
            // is a state flag.
            Flag<?> existing = registry.get("magicgestures-play");
            if(existing instanceof StateFlag stateFlag) {
                flag = stateFlag;
            } else {
                plugin.getLogger().warning("The WorldGuard flag 'magicgestures-play' is taken by another plugin.");
            }
        }
    }

    @EventHandler
    public void onGesturePlay(GesturePlayAnimationEvent event) {
        if(flag == null) return;
        Player player = event.getPlayerData().getPlayer();
        boolean allowed = com.sk89q.worldguard.WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                .testState(BukkitAdapter.adapt(player.getLocation()), WorldGuardPlugin.inst().wrapPlayer(player), flag);
        if(allowed) return;
        event.setCancelled(true);
        player.sendMessage(MagicGestures.getInstance().getMessage("gesture.world-guard-region-deny"));
    }
}
