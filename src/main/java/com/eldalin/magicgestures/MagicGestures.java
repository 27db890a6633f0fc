/*
 * Plugin entry point that wires optional integrations, the animation engine, file-backed
 * configuration, caches, storage, commands and listeners together. onLoad only prepares the
 * WorldGuard hook. onEnable stores the static instance, builds the integrations present on the
 * server and initialises the player animator through PAInit, then loads everything else through
 * importPacks. Most loaders, files and the database are built on an asynchronous task, so their
 * getters return null until that task has run. onDisable tears down live models and wardrobes
 * before saving players.
 */
package com.eldalin.magicgestures;

import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.GesturesLoader;
import com.eldalin.magicgestures.cache.MenuLoader;
import com.eldalin.magicgestures.cache.PlayerDataLoader;
import com.eldalin.magicgestures.cache.WardrobeLoader;
import com.eldalin.magicgestures.commands.Command;
import com.eldalin.magicgestures.commands.TabCommand;
import com.eldalin.magicgestures.database.DatabaseType;
import com.eldalin.magicgestures.database.MySQL;
import com.eldalin.magicgestures.database.SQL;
import com.eldalin.magicgestures.database.SQLite;
import com.eldalin.magicgestures.files.FileCreator;
import com.eldalin.magicgestures.files.FileGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.MagicCosmetics;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimatorPlugin;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.Animation;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;
import com.eldalin.magicgestures.listeners.CommandListener;
import com.eldalin.magicgestures.listeners.DamageListener;
import com.eldalin.magicgestures.listeners.InventoryListener;
import com.eldalin.magicgestures.listeners.PlayerListener;
import com.eldalin.magicgestures.listeners.SneakListener;
import com.eldalin.magicgestures.listeners.TeleportListener;
import com.eldalin.magicgestures.nms.v1_18_R2.network.BukkitHandler;
import com.eldalin.magicgestures.providers.Citizens;
import com.eldalin.magicgestures.providers.ItemsAdder;
import com.eldalin.magicgestures.providers.Oraxen;
import com.eldalin.magicgestures.providers.PlaceholderAPI;
import com.eldalin.magicgestures.providers.worldguard.WorldGuard;

import java.util.Map;

import org.bukkit.Bukkit;

public final class MagicGestures extends PlayerAnimatorPlugin {
    private PlayerAnimator playerAnimator;
    private PlayerDataLoader playerDataLoader;
    private GesturesLoader gesturesLoader;
    private WardrobeLoader wardrobeLoader;
    private MenuLoader menuLoader;
    private FileCreator config;
    private FileGestures fileGestures;
    private FileCreator fileWardrobe;
    private FileCreator fileMenu;
    private FileCreator messages;
    /**
     * Assigned on a further async task from setupDatabase; stays null when config has no database
     * section or names an unknown type.
     */
    private SQL sql;
    private ItemsAdder itemsAdder;
    private Oraxen oraxen;
    private Citizens citizens;
    /**
     * Only assigned through setBukkitHandler; importPacks does nothing while this is null.
     */
    private BukkitHandler bukkitHandler;
    /**
     * Created in onLoad when WorldGuard is installed, and registered as a listener in
     * registerListeners.
     */
    private WorldGuard worldGuard;
    private PlaceholderAPI placeholderAPI;

    @Override
    public void onLoad() {
        // getPlugin only checks that WorldGuard is present, not that it is enabled, and this runs
        // in onLoad, before any onEnable.
        if(getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            worldGuard = new WorldGuard(this);
        }
    }

    @Override
    public void onEnable() {
        // Set before PAInit.initialize, which only fills PlayerAnimatorPlugin.plugin while it is
        // still null; getInstance also reads it.
        plugin = this;
        if(getServer().getPluginManager().isPluginEnabled("MagicCosmetics")) {
            CosmeticAPI = new MagicCosmetics();
        }
        // ItemsAdder is only checked for presence, while the other integrations require their
        // plugin to be enabled.
        if(getServer().getPluginManager().getPlugin("ItemsAdder") != null) {
            itemsAdder = new ItemsAdder();
        }
        if(getServer().getPluginManager().isPluginEnabled("Citizens")) {
            citizens = new Citizens();
        }
        if(getServer().getPluginManager().isPluginEnabled("Oraxen")) {
            oraxen = new Oraxen().register();
        }
        if(getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            placeholderAPI = new PlaceholderAPI();
        }
        // Creates or reuses the shared animator and activates its model manager.
        playerAnimator = PAInit.initialize(this);
        BukkitHandler bukkitHandler = new BukkitHandler();
        // Patching is keyed on the server's Bukkit version string.
        bukkitHandler.applyPatching(Bukkit.getBukkitVersion());
        bukkitHandler.checkPatching(this.bukkitHandler);

        // Must follow the animator setup, because the async task imports packs through
        // playerAnimator.
        importPacks();
        registerCommands();
        registerListeners();
    }

    /**
     * Reads database.type case-insensitively, e.g. "sqlite" becomes "SQLITE" and selects
     * DatabaseType.SQLITE; an unknown name prints the stack trace and leaves sql null.
     */
    private void setupDatabase() {
        if(config == null) return;
        if(!config.contains("database")) return;
        String type;
        DatabaseType databaseType;
        try {
            type = config.getString("database.type").toUpperCase();
            databaseType = DatabaseType.valueOf(type);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            return;
        }
        switch (databaseType) {
            // The connection is built on yet another async task, so sql can still be null after
            // the importPacks task has finished.
            case SQLITE -> getServer().getScheduler().runTaskAsynchronously(this, () -> sql = new SQLite());
            case MYSQL -> getServer().getScheduler().runTaskAsynchronously(this, () -> sql = new MySQL());
        }
    }

    /**
     * Loads all file-backed state off the main thread; does nothing unless setBukkitHandler has
     * already supplied a handler.
     */
    public void importPacks() {
        if(bukkitHandler == null) return;
        getServer().getScheduler().runTaskAsynchronously(this, () -> {
            // config must exist first because extractFiles and setupDatabase both read it.
            config = new FileCreator(this, "config");
            extractFiles();
            setupDatabase();
            playerAnimator.getAnimationManager().importPacks();
            playerDataLoader = new PlayerDataLoader();
            messages = new FileCreator(this, "messages");
            fileGestures = new FileGestures();
            fileWardrobe = new FileCreator(this, "wardrobes");
            fileMenu = new FileCreator(this, "menus");
            gesturesLoader = new GesturesLoader();
            wardrobeLoader = new WardrobeLoader();
            menuLoader = new MenuLoader();
            // Needs messages, which is created a few lines above.
            updatedContents();
        });
    }

    /**
     * Extraction runs only while extract_files is true; the flag is then set to false and saved,
     * so later starts skip it.
     */
    private void extractFiles() {
        if(!config.getBoolean("extract_files")) return;
        new FileCreator(this, "animations/magicgestures/gestures", ".bbmodel");
        config.set("extract_files", false);
        config.save();
    }

    /**
     * Adds the WorldGuard deny message to a messages file that lacks it, saving only when the key
     * was added.
     */
    private void updatedContents() {
        if(!messages.contains("gesture.world-guard-region-deny")) {
            messages.set("gesture.world-guard-region-deny", "&cYou cant play a gesture here!");
            messages.save();
        }
    }

    /**
     * Logs each registered pack id, followed by the names of its animations.
     */
    public void checkPacks() {
        for(Map.Entry<String, AnimationPack> animation : playerAnimator.getAnimationManager().getRegistry().entrySet()) {
            getLogger().info("Animation Id: "+ animation.getKey());
            for(Animation anim : animation.getValue().getAnimations().values()) {
                getLogger().info("Animation Name: " + anim.getName());
            }
        }
    }

    public PlayerAnimator getPlayerAnimator() {
        return playerAnimator;
    }

    /**
     * Models and wardrobes are cleared before players are saved; each step is skipped when its
     * loader or database was never created.
     */
    @Override
    public void onDisable() {
        if(playerDataLoader != null) {
            for (PlayerCustomModel playerCustomModel : playerDataLoader.getPlayersModel().values()) {
                playerCustomModel.instantDestroy();
            }
            for (PlayerData playerData : playerDataLoader.getPlayersData().values()) {
                playerData.leaveOutWardrobeFast();
            }
        }
        if(sql != null) {
            sql.savePlayers();
        }
    }

    public void registerCommands() {
        getCommand("magicgestures").setExecutor(new Command());
        getCommand("magicgestures").setTabCompleter(new TabCommand());
    }

    /**
     * The WorldGuard listener is registered only when onLoad created it.
     */
    public void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        getServer().getPluginManager().registerEvents(new CommandListener(), this);
        getServer().getPluginManager().registerEvents(new SneakListener(), this);
        getServer().getPluginManager().registerEvents(new TeleportListener(), this);
        getServer().getPluginManager().registerEvents(new DamageListener(), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(), this);
        if(worldGuard != null) {
            getServer().getPluginManager().registerEvents(worldGuard, this);
        }
    }

    /**
     * Casts the static instance set in onEnable, so this returns null before the plugin is
     * enabled.
     */
    public static MagicGestures getInstance() {
        return (MagicGestures) plugin;
    }

    public PlayerDataLoader getPlayerDataLoader() {
        return playerDataLoader;
    }

    public FileGestures getFileGestures() {
        return fileGestures;
    }

    public GesturesLoader getGesturesLoader() {
        return gesturesLoader;
    }

    public FileCreator getFileWardrobe() {
        return fileWardrobe;
    }

    public WardrobeLoader getWardrobeLoader() {
        return wardrobeLoader;
    }

    public FileCreator getFileMenu() {
        return fileMenu;
    }

    public MenuLoader getMenuLoader() {
        return menuLoader;
    }

    /**
     * Overrides the Bukkit config getter with the plugin's own FileCreator, which is null until
     * the importPacks task runs.
     */
    @Override
    public FileCreator getConfig() {
        return config;
    }

    public FileCreator getMessages() {
        return messages;
    }

    /**
     * Prepends the optional prefix, e.g. prefix "&8[MG] " and message "Hi" give "&8[MG] Hi"; a
     * missing message appends the text "null" through StringBuilder. Requires messages to be
     * loaded by importPacks.
     */
    public String getMessage(String path) {
        String prefix = messages.getString("prefix");
        String message = messages.getString(path);
        StringBuilder stringBuilder = new StringBuilder();
        if(prefix != null)
            stringBuilder.append(prefix);
        stringBuilder.append(message);
        return stringBuilder.toString();
    }

    public SQL getSql() {
        return sql;
    }

    public ItemsAdder getItemsAdder() {
        return itemsAdder;
    }

    public Oraxen getOraxen() {
        return oraxen;
    }

    public Citizens getCitizens() {
        return citizens;
    }

    /**
     * Supplying a handler lets importPacks proceed, since it returns early while none is set.
     */
    public void setBukkitHandler(BukkitHandler bukkitHandler) {
        this.bukkitHandler = bukkitHandler;
    }

    public BukkitHandler getBukkitHandler() {
        return bukkitHandler;
    }

    public PlaceholderAPI getPlaceholderAPI() {
        return placeholderAPI;
    }
}
