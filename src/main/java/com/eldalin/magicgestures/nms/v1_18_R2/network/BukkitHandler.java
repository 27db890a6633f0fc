package com.eldalin.magicgestures.nms.v1_18_R2.network;

import com.eldalin.magicgestures.MagicGestures;

/**
 * Server version gate: the plugin loads only on the Bukkit versions PAInit has handlers for,
 * 1.17 to 1.20.1.
 */
public class BukkitHandler {
    private boolean supported;
    private String bukkitVersion;

    /**
     * Records whether the version, as Bukkit.getBukkitVersion gives it (e.g.
     * "1.20.1-R0.1-SNAPSHOT"), is covered.
     */
    public void applyPatching(String bukkitVersion) {
        this.bukkitVersion = bukkitVersion;
        String version = bukkitVersion == null ? "" : bukkitVersion.split("-")[0];
        // 1.17-1.17.1 (v1_17_R1), 1.18-1.18.2 (v1_18_R1, R2), 1.19-1.19.4 (v1_19_R1 to R3), 1.20-1.20.1 (v1_20_R1)
        this.supported = version.matches("1\\.17(\\.1)?|1\\.18(\\.[12])?|1\\.19(\\.[1-4])?|1\\.20(\\.1)?");
    }

    /**
     * Hands the plugin this handler when it has none yet and the version is covered; otherwise
     * logs that the version is not supported, and nothing is loaded.
     */
    public void checkPatching(BukkitHandler current) {
        MagicGestures plugin = MagicGestures.getInstance();
        if(current == null && supported) {
            plugin.setBukkitHandler(this);
            return;
        }
        plugin.getLogger().severe("This server version (" + bukkitVersion + ") is not supported; MagicGestures works on 1.17 to 1.20.1.");
    }
}
