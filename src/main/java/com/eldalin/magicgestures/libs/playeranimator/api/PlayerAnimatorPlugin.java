package com.eldalin.magicgestures.libs.playeranimator.api;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in that embeds the animation library.
 */
public abstract class PlayerAnimatorPlugin extends JavaPlugin {
    /**
     * The plug-in the library schedules its tasks for and reads its packs from.
     */
    public static JavaPlugin plugin;
    /**
     * The bridge to MagicCosmetics, null when that plug-in is not enabled.
     */
    public static MagicCosmetics CosmeticAPI;
}
