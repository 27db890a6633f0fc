/*
 * Loads wardrobe definitions from the wardrobe file into a map keyed by id, and writes that map
 * back on save. Each wardrobe holds three locations, parsed from and written back to strings
 * through Utils, plus an enabled flag. loadWardrobes also refreshes the join and exit titles from
 * the messages file. addWardrobe and deleteWardrobe change only the map; saveWardrobes makes those
 * changes persistent.
 */
package com.eldalin.magicgestures.cache;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Wardrobe;
import com.eldalin.magicgestures.files.FileCreator;
import com.eldalin.magicgestures.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

public class WardrobeLoader {
    private final MagicGestures plugin;
    private final Map<String, Wardrobe> wardrobes;
    /**
     * Message texts read from wardrobe.join and wardrobe.exit; they stay null until loadWardrobes
     * runs, which the constructor does.
     */
    private String joinTitle, exitTitle;

    public WardrobeLoader() {
        this.plugin = MagicGestures.getInstance();
        this.wardrobes = new HashMap<>();
        loadWardrobes();
    }

    private void loadWardrobeTitles() {
        FileCreator messages = plugin.getMessages();
        this.joinTitle = messages.getString("wardrobe.join");
        this.exitTitle = messages.getString("wardrobe.exit");
    }

    public void loadWardrobes() {
        // Titles are reloaded first, so they are refreshed even when the file holds no wardrobes
        // and the method returns early.
        loadWardrobeTitles();
        this.wardrobes.clear();
        FileCreator fileWardrobe = plugin.getFileWardrobe();
        if(!fileWardrobe.contains("wardrobes")) {
            plugin.getLogger().warning("You do not have any wardrobe created on your server");
            return;
        }
        // Counts every registered key, including wardrobes that were forced to be disabled.
        int i = 0;
        ConfigurationSection configurationSection = fileWardrobe.getConfigurationSection("wardrobes");
        if(configurationSection == null) {
            plugin.getLogger().warning("You do not have any wardrobe created on your server");
            return;
        }
        for(String key : configurationSection.getKeys(false)) {
            String playerPosition = fileWardrobe.getString("wardrobes." + key + ".player_position");
            String npcPosition = fileWardrobe.getString("wardrobes." + key + ".npc_position");
            String exitPosition = fileWardrobe.getString("wardrobes." + key + ".exit_position");
            boolean enabled = fileWardrobe.getBoolean("wardrobes." + key + ".enabled");
            Location player_position = Utils.convertStringToLocation(playerPosition);
            Location npc_position = Utils.convertStringToLocation(npcPosition);
            Location exit_position = Utils.convertStringToLocation(exitPosition);
            // A wardrobe with any position that could not be parsed is still registered, but as
            // disabled.
            if(player_position == null || npc_position == null || exit_position == null)
                enabled = false;
            this.wardrobes.put(key, new Wardrobe(key, player_position, npc_position, exit_position, enabled));
            i++;
        }
        plugin.getLogger().info(i + " Wardrobes have been registered.");
    }

    public void saveWardrobes() {
        FileCreator fileWardrobe = plugin.getFileWardrobe();
        int i = 0;
        // Sections of ids not written below (deleted or not configured) are removed first, so the
        // file holds only the saved wardrobes, also when the map is empty.
        ConfigurationSection section = fileWardrobe.getConfigurationSection("wardrobes");
        if(section != null) {
            for(String id : section.getKeys(false)) {
                if(!this.wardrobes.containsKey(id) || !this.wardrobes.get(id).isValid()) fileWardrobe.set("wardrobes." + id, null);
            }
        }
        for(Wardrobe wardrobe : wardrobes.values()) {
            String id = wardrobe.getId();
            Location playerPosition = wardrobe.getPlayerPosition();
            Location npcPosition = wardrobe.getNpcPosition();
            Location exitPosition = wardrobe.getExitPosition();
            boolean enabled = wardrobe.isActive();
            // Wardrobes that are not valid are left out of the file and out of the saved count;
            // their old section was already removed above.
            if(!wardrobe.isValid()) {
                plugin.getLogger().warning("The wardrobe(" + id + ") is not valid because it is not configured and has not been saved.");
                continue;
            }
            fileWardrobe.set("wardrobes." + id + ".player_position", Utils.convertLocationToString(playerPosition, false));
            fileWardrobe.set("wardrobes." + id + ".npc_position", Utils.convertLocationToString(npcPosition, false));
            fileWardrobe.set("wardrobes." + id + ".exit_position", Utils.convertLocationToString(exitPosition, false));
            fileWardrobe.set("wardrobes." + id + ".enabled", enabled);
            i++;
        }
        // The file is saved even when nothing was written, so removals on their own are persisted.
        fileWardrobe.save();
        plugin.getLogger().info(i + " Wardrobes have been saved");
    }

    public void addWardrobe(String id) {
        // Registers a new wardrobe with only an id, replacing any wardrobe already stored under
        // that id; it exists only in memory until saved.
        this.wardrobes.put(id, new Wardrobe(id));
    }

    public void deleteWardrobe(String id) {
        this.wardrobes.remove(id);
    }

    public Wardrobe getWardrobe(String id) {
        return this.wardrobes.get(id);
    }

    public Map<String, Wardrobe> getWardrobes() {
        return wardrobes;
    }

    public String getJoinTitle() {
        return joinTitle;
    }

    public String getExitTitle() {
        return exitTitle;
    }
}
