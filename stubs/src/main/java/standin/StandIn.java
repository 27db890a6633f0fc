// Stand-in server plumbing: starts the stand-in Minecraft server (CraftServer v1_20_R1, one world "world"), loads the
// plug-ins, and runs console lines on the server's main thread. Run from a work folder: plug-in jars in plugins/.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayInArmAnimation;
import net.minecraft.network.protocol.game.PacketPlayInHeldItemSlot;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayInWindowClick;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class StandIn {
    private final Path workDir;
    private final CraftServer server;
    private final WorldServer world;
    private final ExecutorService mainThread;
    private volatile boolean stopped;

    private StandIn(Path workDir) {
        this.workDir = workDir.toAbsolutePath();
        this.mainThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
        MinecraftServer console = new MinecraftServer();
        this.server = new CraftServer(console);
        this.world = new WorldServer(console, "world");
    }

    public static void main(String[] args) throws IOException {
        List<String> with = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--with") && i + 1 < args.length) {
                with.addAll(Arrays.asList(args[++i].split(",")));
            } else if (args[i].startsWith("--with=")) {
                with.addAll(Arrays.asList(args[i].substring("--with=".length()).split(",")));
            }
        }
        StandIn standIn = start(Path.of(""), false, with.toArray(new String[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!standIn.stopped && (line = in.readLine()) != null) {
            standIn.run(line);
        }
        standIn.stop();
        System.exit(0);
    }

    /**
     * Starts the server in the work folder: enables the named stand-in plug-ins, loads plugins/*.jar and, when
     * classpathPlugin is true, the plug-in whose plugin.yml is on the class path; runs onLoad, then onEnable, then ticks
     * until the async start-up tasks are done.
     */
    public static StandIn start(Path workDir, boolean classpathPlugin, String... with) {
        StandIn standIn = new StandIn(workDir);
        standIn.call(() -> {
            standIn.boot();
            standIn.load(classpathPlugin, with);
        });
        return standIn;
    }

    private void boot() {
        Console.clearHandlers();
        server.setPrimaryThread(Thread.currentThread());
        Bukkit.setServer(server);
        server.addWorld(world.getWorld());
        server.getLogger().info("Starting minecraft server version 1.20.1 (stand-in), " + server.getVersion());
    }

    private void load(boolean classpathPlugin, String... with) {
        File pluginsFolder = workDir.resolve("plugins").toFile();
        Plugins plugins = server.getStandInPluginManager();
        Properties standIns = new Properties();
        try (InputStream in = StandIn.class.getClassLoader().getResourceAsStream("standin/plugins.properties")) {
            if (in != null) {
                standIns.load(in);
            }
        } catch (IOException e) {
            server.getLogger().log(Level.WARNING, "Cannot read standin/plugins.properties", e);
        }
        for (String name : with) {
            if (name.isBlank()) {
                continue;
            }
            String main = standIns.getProperty(name.trim());
            if (main == null) {
                server.getLogger().warning("No stand-in plug-in named " + name.trim() + " (known: " + standIns.stringPropertyNames() + ")");
                continue;
            }
            try {
                plugins.loadStandIn(name.trim(), main, pluginsFolder);
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not load stand-in plug-in " + name, t);
            }
        }
        File[] jars = pluginsFolder.listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    plugins.loadJar(jar, pluginsFolder);
                } catch (Throwable t) {
                    server.getLogger().log(Level.SEVERE, "Could not load '" + workDir.relativize(jar.toPath()) + "' in folder 'plugins'", t);
                }
            }
        }
        if (classpathPlugin) {
            URL yml = StandIn.class.getClassLoader().getResource("plugin.yml");
            if (yml == null) {
                throw new IllegalStateException("No plugin.yml on the class path");
            }
            try {
                plugins.loadClasspath(yml, StandIn.class.getClassLoader(), pluginsFolder);
            } catch (Exception e) {
                throw new IllegalStateException("Could not load the plug-in on the class path", e);
            }
        }
        plugins.loadAndEnableAll();
        server.getStandInScheduler().runUntilQuiet();
        server.getLogger().info("Done! For help, see the README (console lines)");
    }

    /** Runs one console line on the main thread; returns every line printed while it ran. */
    public List<String> run(String line) {
        return call(() -> execute(line));
    }

    /** Disables the plug-ins (onDisable), removes the players and stops the server's threads. */
    public void stop() {
        if (!stopped) {
            call(this::shutdown);
        }
        mainThread.shutdown();
    }

    private List<String> call(Runnable task) {
        if (Thread.currentThread().getName().equals("Server thread") && server.isPrimaryThread()) {
            Console.startCapture();
            task.run();
            return Console.endCapture();
        }
        Future<List<String>> future = mainThread.submit(() -> {
            Bukkit.setServer(server);
            Console.startCapture();
            try {
                task.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Console line failed", t);
            }
            return Console.endCapture();
        });
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.getLogger().info("Stopping server");
        server.getStandInPluginManager().disableAll();
        for (CraftPlayer player : server.getOnlinePlayers()) {
            removePlayer(player);
        }
        server.getStandInScheduler().shutdown();
    }

    private void execute(String raw) {
        // trailing spaces stay: `tab NAME /command ` asks for the next argument's completions
        String line = raw.stripLeading().replaceAll("[\r\n]+$", "");
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        if (stopped) {
            Console.print("The server is stopped");
            return;
        }
        String[] a = line.split("\\s+");
        String word = a[0];
        if (word.endsWith(":")) {
            String rest = line.substring(word.length()).strip();
            String who = word.substring(0, word.length() - 1);
            if (who.equalsIgnoreCase("console")) {
                consoleCommand(rest);
            } else {
                CraftPlayer player = player(who);
                if (player != null) {
                    playerCommand(player, rest);
                }
            }
            return;
        }
        switch (word.toLowerCase(Locale.ROOT)) {
            case "join" -> join(a);
            case "perm" -> {
                CraftPlayer player = a.length == 3 ? player(a[1]) : usage("perm NAME PERMISSION");
                if (player != null) {
                    player.addPermission(a[2]);
                    Console.print("Gave " + player.getName() + " the permission " + a[2]);
                }
            }
            case "tab" -> tab(line, a);
            case "inventory" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage("inventory NAME");
                if (player != null) {
                    printInventory(player);
                }
            }
            case "click" -> {
                CraftPlayer player = a.length >= 3 ? player(a[1]) : usage("click NAME SLOT [shift]");
                if (player != null) {
                    InventoryView view = player.getOpenInventory();
                    int windowId = view instanceof CraftInventoryView c ? c.getWindowId() : 0;
                    boolean shift = a.length > 3 && a[3].equalsIgnoreCase("shift");
                    receive(player, new PacketPlayInWindowClick(windowId, player.getHandle().bR.j(), Integer.parseInt(a[2]), 0, shift));
                }
            }
            case "swing" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage("swing NAME");
                if (player != null) {
                    receive(player, new PacketPlayInArmAnimation());
                }
            }
            case "steer" -> {
                CraftPlayer player = a.length == 6 ? player(a[1]) : usage("steer NAME SIDE FRONT JUMP SHIFT");
                if (player != null) {
                    receive(player, new PacketPlayInSteerVehicle(Float.parseFloat(a[2]), Float.parseFloat(a[3]), bool(a[4]), bool(a[5])));
                }
            }
            case "held" -> {
                CraftPlayer player = a.length == 3 ? player(a[1]) : usage("held NAME SLOT");
                if (player != null) {
                    receive(player, new PacketPlayInHeldItemSlot(Integer.parseInt(a[2])));
                }
            }
            case "sneak" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage("sneak NAME");
                if (player != null) {
                    // The new sneaking state is applied even when a plug-in cancels the event,
                    // unlike CraftBukkit, which leaves the player's sneaking unchanged when
                    // PlayerToggleSneakEvent is cancelled.
                    PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(player, !player.isSneaking());
                    server.getPluginManager().callEvent(event);
                    player.setSneakingState(event.isSneaking());
                }
            }
            case "air", "ground" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage(word + " NAME");
                if (player != null) {
                    player.getHandle().onGround = word.equalsIgnoreCase("ground");
                }
            }
            case "teleport" -> {
                CraftPlayer player = a.length == 5 ? player(a[1]) : usage("teleport NAME X Y Z");
                if (player != null) {
                    Location from = player.getLocation();
                    Location to = new Location(from.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                            Double.parseDouble(a[4]), from.getYaw(), from.getPitch());
                    if (player.teleport(to, PlayerTeleportEvent.TeleportCause.COMMAND)) {
                        Console.print("Teleported " + player.getName() + " to " + to.getX() + ", " + to.getY() + ", " + to.getZ());
                    }
                }
            }
            case "damage" -> damage(a);
            case "dismount" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage("dismount NAME");
                if (player != null) {
                    receive(player, new PacketPlayInSteerVehicle(0, 0, false, true));
                }
            }
            case "quit" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage("quit NAME");
                if (player != null) {
                    removePlayer(player);
                }
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.getStandInScheduler().tick();
                }
                server.getStandInScheduler().runUntilQuiet();
            }
            case "packets" -> {
                CraftPlayer player = a.length == 2 ? player(a[1]) : usage("packets NAME");
                if (player != null) {
                    for (Object packet : player.getHandle().c.a().drainSent()) {
                        Console.print("[" + player.getName() + " packet] " + packet);
                    }
                }
            }
            case "stop" -> shutdown();
            default -> {
                Consumer<String[]> handler = Console.handler(word);
                if (handler != null) {
                    handler.accept(a);
                } else {
                    Console.print("Unknown console line: " + line);
                }
            }
        }
    }

    private static boolean bool(String s) {
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    private static CraftPlayer usage(String usage) {
        Console.print("Usage: " + usage);
        return null;
    }

    private CraftPlayer player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            Console.print("No player named " + name + " is online");
        }
        return (CraftPlayer) player;
    }

    private static void receive(CraftPlayer player, Packet<?> packet) {
        player.getHandle().c.a().receive(packet);
    }

    private static String strip(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    private void join(String[] a) {
        if (a.length < 2 || a.length > 3 || (a.length == 3 && !a[2].equalsIgnoreCase("op"))) {
            usage("join NAME [op]");
            return;
        }
        String name = a[1];
        if (server.getPlayerExact(name) != null) {
            Console.print(name + " is already online");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        // The textures property is built locally from the name and carries no signature, unlike a
        // real online-mode profile, whose textures value comes signed from Mojang's session
        // service and also holds a timestamp and the profile's id and name.
        profile.getProperties().put("textures", new Property("textures", skin(name)));
        EntityPlayer handle = new EntityPlayer(server.getServer(), world, profile);
        handle.uuid = id;
        Location spawn = world.getWorld().getSpawnLocation();
        handle.b(spawn.getX(), spawn.getY(), spawn.getZ(), spawn.getYaw(), spawn.getPitch());
        new PlayerConnection(server.getServer(), new NetworkManager(), handle);
        CraftPlayer player = handle.getBukkitEntity();
        player.setOp(a.length == 3);
        server.addPlayer(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + name + " joined the game");
        server.getPluginManager().callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) {
            server.getLogger().info(strip(event.getJoinMessage()));
        }
        world.addPlayerJoin(handle);
    }

    private void removePlayer(CraftPlayer player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + player.getName() + " left the game");
        server.getPluginManager().callEvent(event);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) {
            server.getLogger().info(strip(event.getQuitMessage()));
        }
        world.removePlayerQuit(player.getHandle());
        server.removePlayer(player);
    }

    /** The skin a player (or NPC) of that name gets: {"textures":{"SKIN":{"url":".../<sha1 of name>"}}}, base64. */
    public static String skin(String name) {
        String url = "http://textures.minecraft.net/texture/" + Hashing.sha1().hashString(name, StandardCharsets.UTF_8);
        String json = new Gson().toJson(Map.of("textures", Map.of("SKIN", Map.of("url", url))));
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private void playerCommand(CraftPlayer player, String message) {
        if (!message.startsWith("/")) {
            message = "/" + message;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        server.getLogger().info(player.getName() + " issued server command: " + event.getMessage());
        if (!server.dispatchCommand(player, event.getMessage().substring(1))) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    private void consoleCommand(String commandLine) {
        if (commandLine.startsWith("/")) {
            commandLine = commandLine.substring(1);
        }
        if (!server.dispatchCommand(server.getConsoleSender(), commandLine)) {
            server.getConsoleSender().sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    private void tab(String line, String[] a) {
        if (a.length < 3) {
            usage("tab NAME partial command line");
            return;
        }
        CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(a[1]);
        if (sender == null) {
            return;
        }
        String typed = line.substring(line.indexOf(a[1], line.indexOf(' ')) + a[1].length() + 1);
        if (typed.startsWith("/")) {
            typed = typed.substring(1);
        }
        String[] parts = typed.split(" ", -1);
        List<String> suggestions = new ArrayList<>();
        if (parts.length == 1) {
            for (String name : server.getCommandNames()) {
                Command command = server.getPluginCommand(name);
                // Only plug-in commands are offered, and names containing ':' are dropped, whereas
                // a real server's completions also include vanilla commands and the namespaced
                // forms of commands.
                if (name.startsWith(parts[0].toLowerCase(Locale.ROOT)) && command != null && !name.contains(":")
                        && (command.getPermission() == null || sender.hasPermission(command.getPermission()))) {
                    suggestions.add(name);
                }
            }
            suggestions.sort(String::compareTo);
        } else {
            Command command = server.getPluginCommand(parts[0]);
            if (command != null) {
                String[] args = Arrays.copyOfRange(parts, 1, parts.length);
                List<String> result = command.tabComplete(sender, parts[0].toLowerCase(Locale.ROOT), args);
                if (result == null) {
                    String last = args[args.length - 1].toLowerCase(Locale.ROOT);
                    result = server.getOnlinePlayers().stream().map(Player::getName)
                            .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(last)).collect(Collectors.toList());
                }
                suggestions.addAll(result);
            }
        }
        Console.print("[" + sender.getName() + " tab] " + String.join(", ", suggestions));
    }

    private void printInventory(CraftPlayer player) {
        InventoryView view = player.getOpenInventory();
        Inventory shown;
        if (view.getType() == org.bukkit.event.inventory.InventoryType.CRAFTING) {
            shown = player.getInventory();
            Console.print("[" + player.getName() + " inventory] own inventory, held slot " + player.getInventory().getHeldItemSlot());
        } else {
            shown = view.getTopInventory();
            Console.print("[" + player.getName() + " inventory] " + view.getTitle() + " (" + shown.getSize() + " slots)");
        }
        for (int slot = 0; slot < shown.getSize(); slot++) {
            ItemStack item = shown.getItem(slot);
            if (item != null) {
                Console.print("[" + player.getName() + " inventory] " + slot + ": " + item);
            }
        }
    }

    private void damage(String[] a) {
        CraftPlayer player = a.length >= 2 && a.length <= 4 ? player(a[1]) : usage("damage NAME [by [OTHER]]");
        if (player == null) {
            return;
        }
        EntityDamageEvent event;
        if (a.length >= 3) {
            String damagerName = a.length == 4 ? a[3] : a[2].equalsIgnoreCase("by") ? a[1] : a[2];
            CraftPlayer damager = player(damagerName);
            if (damager == null) {
                return;
            }
            // The amount is always 1.0 for both kinds of damage, and afterwards the event's damage
            // is only printed, with no health taken and no death, unlike a real server, which
            // derives the amount from the attack and applies it to the player.
            event = new EntityDamageByEntityEvent(damager, player, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1.0);
        } else {
            event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.CUSTOM, 1.0);
        }
        server.getPluginManager().callEvent(event);
        Console.print(player.getName() + " took " + event.getDamage() + " damage");
    }
}
