package com.eldalin.magicgestures.files;

import com.cryptomorin.xseries.XMaterial;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * A YAML configuration bound to one file in the plugin's data folder. The file is created from
 * the jar resource of the same path the first time it is missing.
 */
public class FileCreator extends YamlConfiguration {
    private final Plugin plugin;
    private final File file;

    /**
     * Binds "<dataFolder>/<name>.yml" and loads it; name may hold folders, e.g. "gestures/wave".
     */
    public FileCreator(Plugin plugin, String name) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), name + ".yml");
        create(name + ".yml", true);
        reload();
    }

    /**
     * Only extracts the resource path + extension into the data folder (for example
     * "animations/magicgestures/gestures" and ".bbmodel"); the file is not read as YAML.
     */
    public FileCreator(Plugin plugin, String path, String extension) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), path + extension);
        create(path + extension, false);
    }

    /**
     * An existing file is kept. Otherwise the jar resource is copied; when the jar has none, an
     * empty file is made if empty is true, else a warning is logged.
     */
    private void create(String resource, boolean empty) {
        if(file.exists()) return;
        try (InputStream inputStream = plugin.getResource(resource)) {
            if(inputStream != null) {
                plugin.saveResource(resource, false);
                return;
            }
            if(!empty) {
                plugin.getLogger().warning("The resource " + resource + " is not in the plugin jar.");
                return;
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not create " + file.getPath() + ": " + exception.getMessage());
        }
    }

    public void save() {
        try {
            save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save " + file.getPath() + ": " + exception.getMessage());
        }
    }

    /**
     * Drops every value held, then reads the file again.
     */
    public void reload() {
        for(String key : getKeys(false)) {
            set(key, null);
        }
        try {
            load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            plugin.getLogger().severe("Could not load " + file.getPath() + ": " + exception.getMessage());
        }
    }

    /**
     * Builds an item from "<section>.<key>": material (an XMaterial name), display_name, lore,
     * custom_model_data and glow. lore is either a list or a section whose "available" list is
     * used. Returns null without a known material.
     */
    public ItemStack getItemNonSerializable(String section, String key) {
        String path = section + "." + key;
        String material = getString(path + ".material");
        if(material == null) return null;
        Optional<XMaterial> xMaterial = XMaterial.matchXMaterial(material);
        if(xMaterial.isEmpty()) return null;
        ItemStack itemStack = xMaterial.get().parseItem();
        // Null when the material does not exist on this server version; air has no meta.
        if(itemStack == null || itemStack.getItemMeta() == null) return null;
        ItemMeta itemMeta = itemStack.getItemMeta();
        if(contains(path + ".display_name"))
            itemMeta.setDisplayName(getString(path + ".display_name"));
        List<String> lore = contains(path + ".lore.available") ? getStringList(path + ".lore.available") : getStringList(path + ".lore");
        if(!lore.isEmpty())
            itemMeta.setLore(new ArrayList<>(lore));
        if(contains(path + ".custom_model_data"))
            itemMeta.setCustomModelData(getInt(path + ".custom_model_data"));
        // The enchantment only adds the glint, as for gesture equipment.
        if(getBoolean(path + ".glow"))
            itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * Strings are handed out with their {@code &} colour codes translated.
     */
    @Override
    public String getString(String path, String def) {
        String value = super.getString(path, def);
        return value == null ? null : ChatColor.translateAlternateColorCodes('&', value);
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = super.getStringList(path);
        list.replaceAll(line -> ChatColor.translateAlternateColorCodes('&', line));
        return list;
    }

    public Set<Integer> getIntegerSet(String path) {
        return new LinkedHashSet<>(getIntegerList(path));
    }

    public int[] getIntegerArray(String path) {
        return getIntegerList(path).stream().mapToInt(Integer::intValue).toArray();
    }
}
