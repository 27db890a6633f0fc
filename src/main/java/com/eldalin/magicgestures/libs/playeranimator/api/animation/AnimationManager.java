package com.eldalin.magicgestures.libs.playeranimator.api.animation;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimatorPlugin;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The animation packs: every {@code animations/<namespace>/<name>.bbmodel} in the plug-in's data
 * folder is the pack {@code namespace:name}.
 */
public class AnimationManager {
    private volatile Map<String, AnimationPack> registry = Collections.emptyMap();

    /**
     * Reads the packs again and puts them in place of the old ones at once. A file that cannot be
     * read is left out with a warning.
     */
    public void importPacks() {
        Map<String, AnimationPack> packs = new HashMap<>();
        File[] namespaces = new File(PlayerAnimatorPlugin.plugin.getDataFolder(), "animations").listFiles(File::isDirectory);
        if (namespaces != null) {
            for (File namespace : namespaces) {
                File[] files = namespace.listFiles((dir, name) -> name.endsWith(".bbmodel"));
                if (files == null) continue;
                for (File file : files) {
                    String key = namespace.getName() + ":" + file.getName().substring(0, file.getName().length() - ".bbmodel".length());
                    try {
                        packs.put(key, new AnimationPack(Files.readString(file.toPath())));
                    } catch (IOException | RuntimeException e) {
                        PlayerAnimatorPlugin.plugin.getLogger().warning("Could not read the animation pack " + key + ": " + e.getMessage());
                    }
                }
            }
        }
        registry = Collections.unmodifiableMap(packs);
    }

    /**
     * @return The packs by id ({@code namespace:name}).
     */
    public Map<String, AnimationPack> getRegistry() {
        return registry;
    }
}
