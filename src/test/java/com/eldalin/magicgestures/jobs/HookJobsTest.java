/*
 * Exercises the wardrobe, favourites, API, event and equipment behaviour in three ways: through
 * script commands on the shared test server, through API calls made from tasks scheduled on the
 * server thread, and through a separately compiled plug-in started in its own server process.
 * Checks read back positions, game modes, inventory slots, packet dumps, log lines and chat
 * replies. One test writes a row straight into the plugin's SQLite file. Tests that add wardrobes
 * or gesture files remove them at the end, the gesture files in finally blocks followed by a
 * reload.
 */
package com.eldalin.magicgestures.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cryptomorin.xseries.XMaterial;
import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.api.MagicGesturesAPI;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.api.data.Wardrobe;
import com.eldalin.magicgestures.events.GesturePlayAnimationEvent;
import com.eldalin.magicgestures.events.GestureStopAnimationEvent;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/**
 * Jobs 5, 6, 9 and 12 of JOBS.md as the console and other plug-ins drive them on the stand-in server.
 */
class HookJobsTest {
    private final StandIn server = TestServer.get();
    private final MagicGestures plugin = TestServer.plugin();

    /**
     * Runs one tick after the join before looking the player up. getPlayerExact returns null if no
     * online player has exactly that name.
     */
    private Player join(String name, boolean op) {
        server.run("join " + name + (op ? " op" : ""));
        server.run("tick");
        return Bukkit.getPlayerExact(name);
    }

    /** Runs the task on the server thread, as another plug-in's code runs. */
    private void onMainThread(Runnable task) {
        // runTask only queues the task for a later tick; the tick run right after is what executes
        // it, so the task has finished when this returns.
        Bukkit.getScheduler().runTask(plugin, task);
        server.run("tick");
    }

    /**
     * Compares exact doubles, so teleports and wardrobe positions must land on the given
     * coordinates with no offset.
     */
    private static void assertAt(double x, double z, Player player) {
        assertEquals(x, player.getLocation().getX());
        assertEquals(z, player.getLocation().getZ());
    }

    /** Job 5, a rule: stored favourites the player may not use, or that no longer exist, are left out on join. */
    @Test
    void storedFavoritesOfUnknownOrForbiddenGesturesAreLeftOutOnJoin() throws Exception {
        // The first join gives the player a UUID; quitting before the write makes the next join
        // read the row fresh.
        Player favo = join("Favo", false);
        server.run("quit Favo");
        server.run("tick");
        File file = new File(plugin.getDataFolder(), "database.db");
        // Opens the plugin's database file directly. REPLACE INTO overwrites any row with the same
        // uuid, here with a comma-separated list of three ids.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
             PreparedStatement statement = connection.prepareStatement("REPLACE INTO magicgestures_players (uuid, favorites) VALUES (?, ?)")) {
            statement.setString(1, favo.getUniqueId().toString());
            // clap exists but is forbidden to Favo, gone names no gesture, and wave is allowed, so
            // only wave should be kept.
            statement.setString(2, "clap,gone,wave");
            statement.executeUpdate();
        }
        favo = join("Favo", false);
        // clap needs magicgestures.gestures.clap; the rest is numbered from 0
        assertEquals("wave", plugin.getPlayerDataLoader().getPlayerData(favo).favoriteGesturesToString());
        assertEquals("wave", plugin.getPlayerDataLoader().getPlayerData(favo).getFavoriteGestures().get(0).getId());
        server.run("quit Favo");
    }

    /** Job 6: join keeps the player and his items aside, refuses teleports and commands; sneaking sends him back. */
    @Test
    void aWardrobeKeepsThePlayerAsideUntilHeSneaks() {
        // The op player sets the booth up from where he stands: the player position at 20,20, the
        // npc position at 24,20 and the exit at 30,30. The toggle then enables it.
        Player boothy = join("Boothy", true);
        server.run("teleport Boothy 20 64 20");
        server.run("Boothy: /magicgestures wardrobe booth create");
        server.run("Boothy: /magicgestures wardrobe booth player-position");
        server.run("teleport Boothy 24 64 20");
        server.run("Boothy: /magicgestures wardrobe booth npc-position");
        server.run("teleport Boothy 30 64 30");
        server.run("Boothy: /magicgestures wardrobe booth exit-position");
        server.run("Boothy: /magicgestures wardrobe booth toggle");
        // A diamond in slot 3 shows the inventory being emptied while inside and handed back on
        // leaving.
        boothy.getInventory().setItem(3, new ItemStack(Material.DIAMOND));
        server.run("packets Boothy");

        server.run("Boothy: /magicgestures wardrobe booth join");
        PlayerData data = plugin.getPlayerDataLoader().getPlayerData(boothy);
        // a second wardrobe asked for by another plug-in while he joins is refused; his items stay kept aside
        Wardrobe booth = plugin.getWardrobeLoader().getWardrobe("booth");
        // The annex reuses the booth's positions under another id and is passed straight to
        // joinInWardrobe from a server-thread task.
        onMainThread(() -> data.joinInWardrobe(new Wardrobe("annex", booth.getPlayerPosition(), booth.getNpcPosition(), booth.getExitPosition(), true)));
        server.run("tick 15");
        // After 15 ticks the wardrobe is still booth, so the annex request did not replace it. He
        // stands at the npc position, not the player position.
        assertEquals("booth", data.getWardrobe().getId());
        assertTrue(data.isInWardrobe());
        assertAt(24, 20, boothy);
        assertEquals(GameMode.SPECTATOR, boothy.getGameMode());
        assertNull(boothy.getInventory().getItem(3));
        assertEquals("default", plugin.getPlayerDataLoader().getPlayerGesture(boothy).getGesture().getId());
        List<String> sent = server.run("packets Boothy");
        assertTrue(sent.stream().anyMatch(l -> l.contains("ClientboundSetTitleTextPacket")), sent.toString());
        assertTrue(sent.stream().anyMatch(l -> l.contains("PacketPlayOutCamera")), sent.toString());

        // A teleport while inside is refused, so he stays at 24,20. The delete command is refused
        // too, and the booth remains.
        server.run("teleport Boothy 0 64 0");
        assertAt(24, 20, boothy);
        server.run("Boothy: /magicgestures wardrobe booth delete");
        assertNotNull(plugin.getWardrobeLoader().getWardrobe("booth"));
        // an arm swing opens the gesture list; a pick replaces the default gesture at once
        server.run("swing Boothy");
        server.run("tick 2");
        // Two ticks after the swing the list is open; the assertion after the click shows that
        // slot 12 holds wave.
        server.run("click Boothy 12");
        server.run("tick 2");
        assertEquals("wave", plugin.getPlayerDataLoader().getPlayerGesture(boothy).getGesture().getId());

        // Sneaking ends the stay. Twenty ticks later he is at the exit 30,30, back in survival,
        // with the diamond returned and no gesture running.
        server.run("sneak Boothy");
        server.run("tick 20");
        assertFalse(data.isInWardrobe());
        assertAt(30, 30, boothy);
        assertEquals(Material.DIAMOND, boothy.getInventory().getItem(3).getType());
        assertEquals(GameMode.SURVIVAL, boothy.getGameMode());
        assertFalse(plugin.getPlayerDataLoader().hasPlayerGesture(boothy));
        server.run("quit Boothy");
        // Removes the booth directly so later tests do not find it.
        plugin.getWardrobeLoader().deleteWardrobe("booth");
    }

    /** Job 6, a rule: quitting inside a wardrobe also sends the player out, as he is saved. */
    @Test
    void quittingInsideAWardrobeSendsThePlayerOut() {
        // The player and npc positions are taken where he joined. The exit is set at 40,40 and he
        // is then moved back to 0,0, so ending at 40,40 can only come from being sent out.
        Player leaver = join("Leaver", true);
        server.run("Leaver: /magicgestures wardrobe porch create");
        server.run("Leaver: /magicgestures wardrobe porch player-position");
        server.run("Leaver: /magicgestures wardrobe porch npc-position");
        server.run("teleport Leaver 40 64 40");
        server.run("Leaver: /magicgestures wardrobe porch exit-position");
        server.run("teleport Leaver 0 64 0");
        server.run("Leaver: /magicgestures wardrobe porch toggle");
        leaver.getInventory().setItem(5, new ItemStack(Material.EMERALD));
        server.run("Leaver: /magicgestures wardrobe porch join");
        server.run("tick 15");
        assertEquals(GameMode.SPECTATOR, leaver.getGameMode());

        // The checks read the Player object after the quit, so exit position, game mode and the
        // emerald must be restored during quit handling, not on a later tick.
        server.run("quit Leaver");
        assertAt(40, 40, leaver);
        assertEquals(GameMode.SURVIVAL, leaver.getGameMode());
        assertEquals(Material.EMERALD, leaver.getInventory().getItem(5).getType());
        plugin.getWardrobeLoader().deleteWardrobe("porch");
    }

    /** Job 6, the errors the wardrobe command checks. */
    @Test
    void wardrobeCommandErrorsAnswerAsTheCodeSays() {
        // Lacking joins without op and Keeper with it; the first reply shows the permission is
        // checked before any wardrobe lookup.
        join("Lacking", false);
        join("Keeper", true);
        assertEquals(List.of("[Lacking] [MagicGestures] You do not have permission to do that."),
                answers("Lacking", "wardrobe attic create"));
        assertEquals(List.of("[Keeper] [MagicGestures] More arguments are needed."), answers("Keeper", "wardrobe"));
        assertEquals(List.of("[Keeper] [MagicGestures] That wardrobe does not exist."), answers("Keeper", "wardrobe attic join"));
        assertEquals(List.of("[Keeper] [MagicGestures] The wardrobe has been created."), answers("Keeper", "wardrobe attic create"));
        assertEquals(List.of("[Keeper] [MagicGestures] That wardrobe already exists."), answers("Keeper", "wardrobe attic create"));
        // not configured: the toggle is refused and says so in the log
        assertEquals(List.of("[WARNING] You cannot activate the wardrobe(attic) because it is not configured.",
                "[Keeper] [MagicGestures] The wardrobe is now Disabled."), answers("Keeper", "wardrobe attic toggle"));
        // Once the toggle has failed, the wardrobe is disabled, so a join gets the disabled reply
        // rather than the not-exist one.
        assertEquals(List.of("[Keeper] [MagicGestures] That wardrobe is disabled."), answers("Keeper", "wardrobe attic join"));
        // contains is used because save can print other lines besides this warning.
        assertTrue(answers("Keeper", "wardrobe save").contains(
                "[WARNING] [MagicGestures] The wardrobe(attic) is not valid because it is not configured and has not been saved."));
        assertEquals(List.of("[Keeper] [MagicGestures] The wardrobe has been deleted."), answers("Keeper", "wardrobe attic delete"));
        server.run("quit Lacking");
        server.run("quit Keeper");
    }

    /** What the player's command printed, less the command log line. */
    private List<String> answers(String name, String args) {
        // The filter matches by substring, so a reply that itself contained that phrase would be
        // dropped too.
        return server.run(name + ": /magicgestures " + args).stream().filter(l -> !l.contains("issued server command")).toList();
    }

    /** Job 9: another plug-in's listener sees (and may cancel) the play event and gets the stop event. */
    @Test
    void otherPluginsPlayGesturesThroughTheApiAndHearItsEvents() throws Exception {
        Player apio = join("Apio", true);
        // The thread-safe list and the one-element array let the anonymous listener record events
        // and read a cancel flag that the test flips between calls.
        List<String> heard = new CopyOnWriteArrayList<>();
        boolean[] cancel = {true};
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlay(GesturePlayAnimationEvent event) {
                // Matches the player by identity, so events for players of other tests are
                // ignored.
                if(event.getPlayerData().getPlayer() != apio) return;
                heard.add("play " + event.getGesture().getId());
                event.setCancelled(cancel[0]);
            }

            @EventHandler
            public void onStop(GestureStopAnimationEvent event) {
                // The stop handler checks for missing player data before reading the player.
                if(event.getPlayerData() != null && event.getPlayerData().getPlayer() == apio) heard.add("stop " + event.getGesture().getId());
            }
        }, plugin);
        Gesture wave = plugin.getGesturesLoader().getGesture("wave");

        // With the flag set, the play event fires but is cancelled, so nothing keeps running. The
        // second call, with the flag cleared, keeps the gesture.
        onMainThread(() -> MagicGesturesAPI.playGesture(apio, wave));
        assertFalse(MagicGesturesAPI.hasGesture(apio));
        cancel[0] = false;
        onMainThread(() -> MagicGesturesAPI.playGesture(apio, wave));
        assertTrue(MagicGesturesAPI.hasGesture(apio));
        // After the damage the gesture has ended within 60 ticks. That gives three events in
        // order: the cancelled play, the kept play and one stop.
        server.run("damage Apio");
        server.run("tick 60");
        assertFalse(MagicGesturesAPI.hasGesture(apio));
        assertEquals(List.of("play wave", "play wave", "stop wave"), heard);

        // any entity, with a skin of the caller's choosing
        WorldServer world = ((CraftWorld) apio.getWorld()).getHandle();
        // An armour stand is created on the server side and added to the world, so playGesture can
        // be handed an entity that is not a player.
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.d, world);
        stand.b(3, 64, 3, 0, 0);
        world.addFreshEntity(stand, CreatureSpawnEvent.SpawnReason.CUSTOM);
        Entity base = stand.getBukkitEntity();
        // TextureWrapper builds a skin string; the custom model stored for the stand's UUID must
        // return the same base64.
        String skin = TextureWrapper.fromUrl("http://textures.minecraft.net/texture/feed", true).toBase64();
        onMainThread(() -> MagicGesturesAPI.playGesture(base, wave, skin));
        assertTrue(MagicGesturesAPI.hasGesture(base));
        // The stand itself is hidden while the model plays over it.
        assertTrue(stand.isInvisible());
        assertEquals(skin, plugin.getGesturesLoader().getEntityCustomModels().get(base.getUniqueId()).getTexture().toBase64());
        server.run("quit Apio");
    }

    /** Job 9 as the server runs it: a plug-in jar in plugins/ that depends on MagicGestures uses its API and hears its events. */
    @Test
    void aPluginJarThatDependsOnMagicGesturesUsesTheApiAndEvents(@TempDir Path dir) throws Exception {
        // A temporary server folder, with plugins/ for the jars and probe/ for the compiled class.
        Path plugins = Files.createDirectories(dir.resolve("plugins")), probe = Files.createDirectories(dir.resolve("probe"));
        // MagicGestures as a jar in plugins/: its plugin.yml, with its classes and XSeries on the jar's Class-Path
        jar(plugins.resolve("MagicGestures.jar"), Files.readString(Path.of("target/classes/plugin.yml")), source(MagicGestures.class), source(XMaterial.class));
        // The probe plays wave on the sender and on a fresh armour stand, replies with both
        // hasGesture results, and logs every play and stop event it hears.
        Files.writeString(probe.resolve("Probe.java"), """
                import com.eldalin.magicgestures.*; import com.eldalin.magicgestures.api.MagicGesturesAPI; import com.eldalin.magicgestures.events.*;
                import net.minecraft.server.level.WorldServer; import net.minecraft.world.entity.EntityTypes;
                import net.minecraft.world.entity.decoration.EntityArmorStand; import org.bukkit.command.*; import org.bukkit.entity.*;
                import org.bukkit.event.*; import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
                public class Probe extends org.bukkit.plugin.java.JavaPlugin implements Listener {
                    public void onEnable() { getServer().getPluginManager().registerEvents(this, this); }
                    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                        var wave = MagicGestures.getInstance().getGesturesLoader().getGesture("wave");
                        WorldServer world = ((org.bukkit.craftbukkit.v1_20_R1.CraftWorld) ((Player) sender).getWorld()).getHandle();
                        EntityArmorStand stand = new EntityArmorStand(EntityTypes.d, world);
                        world.addFreshEntity(stand, SpawnReason.CUSTOM);
                        MagicGesturesAPI.playGesture((Player) sender, wave);
                        MagicGesturesAPI.playGesture(stand.getBukkitEntity(), wave, "e30=");
                        sender.sendMessage(MagicGesturesAPI.hasGesture((Player) sender) + " " + MagicGesturesAPI.hasGesture(stand.getBukkitEntity()));
                        return true;
                    }
                    @EventHandler public void on(GesturePlayAnimationEvent event) { getLogger().info("play " + event.getGesture().getId()); }
                    @EventHandler public void on(GestureStopAnimationEvent event) { getLogger().info("stop " + event.getGesture().getId()); }
                }
                """);
        // Compiles the probe against the MagicGestures and Bukkit class locations; the system
        // compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", probe.toString(), "-cp",
                source(MagicGestures.class) + File.pathSeparator + source(Bukkit.class), probe.resolve("Probe.java").toString()));
        // depend makes the server load MagicGestures before the probe, and declaring the probe
        // command lets the server route /probe to it.
        jar(plugins.resolve("Probe.jar"), "{name: Probe, main: Probe, version: 1, depend: [MagicGestures], commands: {probe: {}}}", probe);
        // Starts the server jar in its own JVM from the same Java home. The temporary folder is
        // the working directory, so the server finds plugins/ there, and errors and output go to
        // one file.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
                new File("stubs/target/minecraft-stand-in-1.0-server.jar").getAbsolutePath())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
        // The script is fed through standard input; closing the writer after stop ends the input.
        try (var in = process.outputWriter()) {
            in.write("join Steve op\ntick\nSteve: /probe\ndamage Steve\ntick 40\nstop\n");
        }
        // waitFor returns false if the process is still alive after 60 seconds, which fails the
        // test.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        List<String> out = Files.readAllLines(dir.resolve("out"));
        // containsAll ignores order and other lines, so only the two event log lines and the
        // true-true reply must appear.
        assertTrue(out.containsAll(List.of("[INFO] [Probe] play wave", "[Steve] true true", "[INFO] [Probe] stop wave")), String.join("\n", out));
    }

    private static Path source(Class<?> type) throws Exception {
        // The folder or jar the class was loaded from, taken from its code source.
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** A plug-in jar: the plugin.yml, and the classes of the folders and jars on its manifest's Class-Path. */
    private static void jar(Path jar, String pluginYml, Path... classPath) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Class-Path entries are separated by spaces and written as file URIs.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, String.join(" ", Stream.of(classPath).map(p -> p.toUri().toString()).toList()));
        // The manifest goes in through the stream's constructor; plugin.yml is the only entry,
        // encoded with the platform charset by getBytes.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("plugin.yml"));
            out.write(pluginYml.getBytes());
        }
    }

    /**
     * Job 12: vanilla equipment items show on the model for a watcher, in place of what the player holds, until a
     * switch to a gesture without them; a gesture naming an item of a missing plug-in is skipped with a warning.
     */
    @Test
    void equipmentShowsOnTheModelAndAMissingItemPluginSkipsTheGestureWithAWarning() throws Exception {
        File extra = new File(plugin.getDataFolder(), "gestures/zz_jobs.yml");
        // sword has four equipment entries: a vanilla sword with model data 1001 and an enchant
        // flag, a helmet without a prefix, an unknown material, and a stick on an extra key. hat
        // names an ItemsAdder item, so the whole gesture should be skipped.
        Files.writeString(extra.toPath(), String.join("\n",
                "gestures:",
                "  sword:",
                "    animations: {idle: magicgestures.gestures.idle}",
                "    equipment: {right: 'vanilla:diamond_sword:1001:true', head: 'golden_helmet:7', left: 'no_such_item', balloon: 'vanilla:stick'}",
                "  hat:",
                "    animations: {idle: magicgestures.gestures.idle}",
                "    equipment: {head: 'itemsadder:hats:top_hat'}",
                ""));
        List<String> out = new ArrayList<>();
        try {
            server.run("console: magicgestures reload");
            // The skip warning shows in the output of the tick after the reload, so that output is
            // kept for the check.
            out.addAll(server.run("tick"));
            assertTrue(out.contains("[WARNING] [MagicGestures] The ItemsAdder plugin is not installed... Skip item gesture 'hat'."), out.toString());
            assertNull(plugin.getGesturesLoader().getGesture("hat"));
            join("Watcher", false);
            // The apple in slot 0 is what the watcher should see once no gesture item covers that
            // slot.
            join("Equipper", true).getInventory().setItem(0, new ItemStack(Material.APPLE));
            server.run("packets Watcher");
            out = CoreJobsTest.run("Equipper: /magicgestures play sword", "tick", "packets Watcher");
            // Only the equipment packets sent to Watcher are kept; the helmet, sword and stick are
            // matched by their printed item text.
            List<String> equipment = out.stream().filter(l -> l.startsWith("[Watcher packet] PacketPlayOutEntityEquipment")).toList();
            assertTrue(equipment.stream().anyMatch(l -> l.contains("(f, 1 DIAMOND_SWORD meta{custom-model-data=1001, enchants=[DURABILITY]})")));
            assertTrue(equipment.stream().anyMatch(l -> l.contains("(f, 1 GOLDEN_HELMET meta{custom-model-data=7})")));
            assertTrue(equipment.stream().anyMatch(l -> l.contains("(f, 1 STICK)")));
            // an unknown material leaves the slot empty, which shows what the player holds there: nothing
            assertTrue(equipment.stream().noneMatch(l -> l.contains("APPLE")));
            assertEquals(16, CoreJobsTest.limbs(out, "Watcher").size());
            // Keeps the entity ids parsed from the id= field of the helmet and stick packets, so
            // their later destruction can be checked.
            Set<String> hatAndBalloon = equipment.stream().filter(l -> l.contains("GOLDEN_HELMET") || l.contains("STICK"))
                    .map(l -> l.replaceAll(".*\\{id=(\\d+),.*", "$1")).collect(Collectors.toSet());
            // wave has no equipment. After switching to it, the apple shows again and the entities
            // that carried the helmet and stick are destroyed for the watcher.
            out = CoreJobsTest.run("Equipper: /magicgestures play wave", "tick 45", "packets Watcher");
            assertEquals("wave", plugin.getPlayerDataLoader().getPlayerGesture(Bukkit.getPlayerExact("Equipper")).getGesture().getId());
            assertTrue(out.stream().anyMatch(l -> l.contains("PacketPlayOutEntityEquipment") && l.contains("(f, 1 APPLE)")));
            assertTrue(CoreJobsTest.destroyed(out, "Watcher", hatAndBalloon));
        } finally {
            // Deleting the file and reloading in finally removes sword from the loader even when
            // an assertion has failed.
            Files.delete(extra.toPath());
            server.run("console: magicgestures reload");
            server.run("tick");
        }
    }
}
