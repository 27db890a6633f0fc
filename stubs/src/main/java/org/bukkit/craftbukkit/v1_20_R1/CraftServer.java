// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.CraftServer): the running server, wrapping the
// stand-in MinecraftServer; plug-ins, scheduler, players, worlds and commands live here.
package org.bukkit.craftbukkit.v1_20_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import standin.ConsoleSender;
import standin.Log;
import standin.Plugins;
import standin.Scheduler;

public final class CraftServer implements Server {
    private final MinecraftServer console;
    private final Logger logger = Log.server();
    private final Map<String, PluginCommand> commandMap = new ConcurrentHashMap<>();
    private final Plugins pluginManager = new Plugins(this, commandMap);
    private final Scheduler scheduler = new Scheduler();
    private final ConsoleSender consoleSender = new ConsoleSender();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile Thread primaryThread;

    public CraftServer(MinecraftServer console) {
        this.console = console;
    }

    public MinecraftServer getServer() {
        return console;
    }

    /** Stand-in: the thread that runs ticks and console lines. */
    public void setPrimaryThread(Thread thread) {
        this.primaryThread = thread;
    }

    /** Stand-in: the scheduler with its tick methods. */
    public Scheduler getStandInScheduler() {
        return scheduler;
    }

    /** Stand-in: the plugin manager with its loading methods. */
    public Plugins getStandInPluginManager() {
        return pluginManager;
    }

    /** Stand-in: adds a world (the first is the default). */
    public void addWorld(World world) {
        worlds.add(world);
    }

    /** Stand-in: a player comes online / goes offline. */
    public void addPlayer(CraftPlayer player) {
        players.put(player.getUniqueId(), player);
    }

    public void removePlayer(CraftPlayer player) {
        players.remove(player.getUniqueId());
    }

    @Override
    public String getVersion() {
        // Fixed text here; CraftBukkit builds this string from its own build and Minecraft
        // version.
        return "git-StandIn-1 (MC: 1.20.1)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.1-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Plugins getPluginManager() {
        return pluginManager;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    public Collection<CraftPlayer> getOnlinePlayers() {
        synchronized (players) {
            // A snapshot: players added or removed afterwards don't show in the returned list,
            // whereas CraftBukkit returns a live read-only view of the online players.
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equalsIgnoreCase(name)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new CraftInventory(InventoryType.CHEST, size, title, owner);
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commandMap.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line (without the slash) for the sender; false when no such command exists. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = commandMap.get(label);
        if (command == null) {
            // The sender gets no message for an unknown command here; CraftBukkit sends an
            // unknown-command notice before returning false.
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        try {
            command.execute(sender, label, args);
        } catch (CommandException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, null == ex.getMessage() ? "Command exception" : ex.getMessage(), ex.getCause() == null ? ex : ex.getCause());
        }
        return true;
    }

    /** The commands whose name is known (keys of the command map). */
    public java.util.Set<String> getCommandNames() {
        return commandMap.keySet();
    }

    @Override
    public boolean isPrimaryThread() {
        // Stays false on every thread until setPrimaryThread has been called; CraftBukkit compares
        // against the server's main thread, which always exists.
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public String toString() {
        return "CraftServer{serverName=CraftBukkit,serverVersion=" + getVersion() + ",minecraftVersion=1.20.1}";
    }
}
