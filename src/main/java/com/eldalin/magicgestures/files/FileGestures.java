package com.eldalin.magicgestures.files;

import com.eldalin.magicgestures.MagicGestures;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Every gesture file, "<dataFolder>/gestures/*.yml", keyed by file name in name order. When the
 * folder does not exist yet, the gesture files shipped in the jar's "gestures/" folder are
 * extracted into it first.
 */
public class FileGestures {
    private static final String FOLDER = "gestures";
    private final MagicGestures plugin;
    private final Map<String, FileCreator> files;

    public FileGestures() {
        this.plugin = MagicGestures.getInstance();
        this.files = new LinkedHashMap<>();
        if(!new File(plugin.getDataFolder(), FOLDER).exists()) {
            for(String name : getDefaultNames()) {
                // Creating the FileCreator copies the resource into the data folder.
                new FileCreator(plugin, FOLDER + "/" + name);
            }
        }
        reloadFiles();
    }

    /**
     * Reads the folder again, so new files are added, removed ones dropped and edited ones
     * re-read.
     */
    public void reloadFiles() {
        files.clear();
        File[] found = new File(plugin.getDataFolder(), FOLDER).listFiles((dir, name) -> name.endsWith(".yml"));
        if(found == null) return;
        Arrays.sort(found, Comparator.comparing(File::getName));
        for(File file : found) {
            String name = file.getName().substring(0, file.getName().length() - ".yml".length());
            files.put(file.getName(), new FileCreator(plugin, FOLDER + "/" + name));
        }
    }

    /**
     * Names, without ".yml", of the gesture files in the plugin's jar (or classes folder).
     */
    private List<String> getDefaultNames() {
        List<String> names = new ArrayList<>();
        try {
            File source = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            if(source.isDirectory()) {
                String[] found = new File(source, FOLDER).list((dir, name) -> name.endsWith(".yml"));
                if(found != null) {
                    for(String name : found) {
                        names.add(name.substring(0, name.length() - ".yml".length()));
                    }
                }
                return names;
            }
            try (JarFile jarFile = new JarFile(source)) {
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if(!entry.startsWith(FOLDER + "/") || !entry.endsWith(".yml")) continue;
                    String name = entry.substring(FOLDER.length() + 1, entry.length() - ".yml".length());
                    // Only files directly in the folder.
                    if(name.contains("/")) continue;
                    names.add(name);
                }
            }
        } catch (IOException | URISyntaxException exception) {
            plugin.getLogger().severe("Could not list the default gesture files: " + exception.getMessage());
        }
        return names;
    }

    public Map<String, FileCreator> getFiles() {
        return files;
    }
}
