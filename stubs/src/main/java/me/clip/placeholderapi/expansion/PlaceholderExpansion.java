// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.expansion.PlaceholderExpansion): an expansion
// answers %identifier_params%; only the members the plug-in calls or overrides.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /**
     * Keeps this expansion in PlaceholderAPI; false when PlaceholderAPI is not running or the expansion refuses.
     */
    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && papi.register(this);
    }
}
