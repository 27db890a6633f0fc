/*
 * A PlaceholderAPI expansion that registers itself as soon as it is constructed, under the
 * identifier magicgestures. It resolves placeholders from the requesting player's data through the
 * plugin's player data loader. It also wraps PlaceholderAPI's static methods so the plugin can
 * fill in placeholders in its own text. Any case it cannot answer returns null, which leaves the
 * placeholder as written.
 */
package com.eldalin.magicgestures.providers;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlaceholderAPI extends PlaceholderExpansion {

    private final MagicGestures plugin;

    public PlaceholderAPI() {
        plugin = MagicGestures.getInstance();
        // plugin is assigned before register, because registration reads getVersion, which uses
        // it.
        this.register();
    }

    public List<String> setPlaceholders(Player player, List<String> message) {
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, message);
    }

    public String setPlaceholders(Player player, String text) {
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
    }

    public boolean containsPlaceholders(String text) {
        return me.clip.placeholderapi.PlaceholderAPI.containsPlaceholders(text);
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getIdentifier() {
        return "magicgestures";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, String identifier) {
        // Offline players, or players without loaded data, get null for every identifier.
        if (player == null) {
            return null;
        }

        if(!player.isOnline()) {
            return null;
        }
        if(player.getPlayer() == null) {
            return null;
        }
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(player.getPlayer());
        if(playerData == null) return null;
        // A prefix match, so any identifier beginning with in_gesture resolves to "true" or
        // "false".
        if(identifier.startsWith("in_gesture")) {
            PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(player.getPlayer());
            return customModel!=null?"true":"false";
        }
        if(identifier.equals("favorites")) {
            return String.valueOf(playerData.getFavoriteGestures().size());
        }
        if(identifier.startsWith("favorite_")) {//favorite_slot
            // For example, favorite_2 splits into favorite and 2, and looks up favorite gesture 2
            // by its parsed number.
            String[] args = identifier.split("_");
            if(args.length < 2) return null;
            String id = args[1];
            if(id == null || id.isEmpty()) return null;
            try{
                int slot = Integer.parseInt(id);
                Gesture gesture = playerData.getFavoriteGestures().get(slot);
                if(gesture == null) return null;
                return gesture.getDisplayName();
            }catch (NumberFormatException ignored) {
            }
            // A number that does not parse is ignored, and the result is null.
            return null;
        }
        if(identifier.equals("in_wardrobe")) {
            // Gives "true" or "false" from the wardrobe flag in the player's data.
            return String.valueOf(playerData.isInWardrobe());
        }
        return null;
    }
}
