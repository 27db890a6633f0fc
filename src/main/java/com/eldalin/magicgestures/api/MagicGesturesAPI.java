/*
 * Static entry points that route gesture requests by entity kind: players go through the player
 * data loader, where their data is fetched or created first and then the gesture, while any other
 * entity goes through the gestures loader. Everything is reached via the MagicGestures singleton,
 * so the plugin must be initialised before these are called.
 */
package com.eldalin.magicgestures.api;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class MagicGesturesAPI {
    public static boolean hasGesture(Entity entity){
        MagicGestures plugin = MagicGestures.getInstance();
        if(entity instanceof Player player){
            return plugin.getPlayerDataLoader().hasPlayerGesture(player);
        }
        return plugin.getGesturesLoader().hasEntityGesture(entity);
    }

    public static void playGesture(Entity entity, Gesture gesture){
        MagicGestures plugin = MagicGestures.getInstance();
        if(entity instanceof Player player){
            PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
            plugin.getPlayerDataLoader().getOrAddPlayerGesture(playerData, gesture);
            return;
        }
        plugin.getGesturesLoader().getOrAddEntityGesture(entity, gesture);
    }

    /**
     * For a player this takes the same path as the two-argument overload and skinBase64 is not
     * read; only a non-player entity gets a texture decoded from it.
     */
    public static void playGesture(Entity entity, Gesture gesture, String skinBase64){
        MagicGestures plugin = MagicGestures.getInstance();
        if(entity instanceof Player player){
            PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
            plugin.getPlayerDataLoader().getOrAddPlayerGesture(playerData, gesture);
            return;
        }
        plugin.getGesturesLoader().getOrAddEntityGesture(entity, TextureWrapper.fromBase64(skinBase64), gesture);
    }
}
