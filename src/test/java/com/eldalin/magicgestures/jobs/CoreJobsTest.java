/*
 * Runs ordered scenarios against the one shared test server. Each console line given to run
 * returns the output lines it produced, and the helpers parse packet logs out of that output.
 * limbs collects the armour-stand spawns a viewer saw, and destroyed checks that each was later
 * destroyed for that viewer. tickUntil advances the server one tick at a time and records the
 * animations of a player's model. The tests share server state, so the Order values matter, and
 * the last test stops the server.
 */
package com.eldalin.magicgestures.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInBlockPlace;
import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.network.protocol.game.PacketPlayInUseItem;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandIn;

/**
 * Jobs 1, 2, 3, 4, 7 and 8 of JOBS.md, each driven by console lines on the stand-in server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreJobsTest {
    /**
     * Both fields start the shared server when the class loads, and every test here then works on
     * that same instance.
     */
    static final StandIn server = TestServer.get();
    static final MagicGestures plugin = TestServer.plugin();

    /**
     * Output lines are kept in the order they were produced, so the parsing below sees spawns and
     * destroys in the order they happened.
     */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.run(line));
        return out;
    }

    static Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    static PlayerCustomModel model(String name) {
        // This is null once the player has no gesture model, which is how the tests tell that a
        // gesture has ended.
        return plugin.getPlayerDataLoader().getPlayerGesture(player(name));
    }

    /**
     * Only lines logged as packets to that player count, matched by prefix, so a bare packet class
     * name matches any packet of that type.
     */
    static boolean sent(List<String> out, String name, String packet) {
        return out.stream().anyMatch(l -> l.startsWith("[" + name + " packet] " + packet));
    }

    /**
     * Ticks one at a time until done, at most max ticks; returns the animations the player's model
     * showed on the way.
     */
    static List<String> tickUntil(String name, BooleanSupplier done, int max) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; ; i++) {
            PlayerCustomModel model = model(name);
            // A null model adds no entry, so the tick on which a gesture finishes contributes
            // nothing.
            String animation = model == null ? null : model.getAnimationProperty().getAnimation().getName();
            // Only changes are recorded, so an idle that loops over many ticks is listed once.
            if (animation != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(animation))) seen.add(animation);
            // done is checked before the limit, so a condition that is already true returns
            // without a single tick.
            if (done.getAsBoolean()) return seen;
            // With max 20, the loop ticks 20 times and checks done 21 times before it fails.
            assertTrue(i < max, "not done after " + max + " ticks, saw " + seen);
            run("tick");
        }
    }

    /**
     * The armour stands spawned to the player in these lines.
     */
    static Set<String> limbs(List<String> out, String name) {
        Set<String> ids = new HashSet<>();
        for (String line : out) {
            // The pattern must match the whole line, so only armour-stand spawns sent to that
            // player count; group 1 is the entity id.
            Matcher m = Pattern.compile("\\[" + name + " packet\\] PacketPlayOutSpawnEntity\\{id=(\\d+),.*type=armor_stand.*").matcher(line);
            if (m.matches()) ids.add(m.group(1));
        }
        return ids;
    }

    /**
     * Whether the last word the player got about each entity is its destroy.
     */
    static boolean destroyed(List<String> out, String name, Set<String> ids) {
        Map<String, Boolean> gone = new HashMap<>();
        for (String line : out) {
            Matcher spawn = Pattern.compile("\\[" + name + " packet\\] PacketPlayOutSpawnEntity\\{id=(\\d+),.*").matcher(line);
            Matcher destroy = Pattern.compile("\\[" + name + " packet\\] PacketPlayOutEntityDestroy\\{ids=\\[(.*)\\]\\}").matcher(line);
            // A spawn marks an id as present again, so an entity that is destroyed and then
            // respawned counts as present until its next destroy.
            if (spawn.matches()) gone.put(spawn.group(1), false);
            // A destroy packet lists its ids separated by a comma and a space, and each one is
            // marked gone.
            if (destroy.matches()) for (String id : destroy.group(1).split(", ")) gone.put(id, true);
        }
        // An empty set gives false, so a test cannot pass merely because no limbs were seen.
        return !ids.isEmpty() && ids.stream().allMatch(id -> gone.getOrDefault(id, false));
    }

    @Test
    @Order(2)
    void playAGestureSeenByTwoPlayersSneakOutAndSwitch() {
        run("join Mime op", "join SeerOne", "join SeerTwo", "packets SeerOne", "packets SeerTwo", "packets Mime");
        List<String> out = run("Mime: /magicgestures play default", "tick", "packets SeerOne", "packets SeerTwo", "packets Mime");
        Set<String> limbs = limbs(out, "SeerOne");
        // The default gesture shows fourteen armour-stand limbs, and both viewers get the same
        // ids.
        assertEquals(14, limbs.size());
        assertEquals(limbs, limbs(out, "SeerTwo"));
        assertTrue(sent(out, "Mime", "PacketPlayOutCamera"));
        // Playing a gesture seats the player on a donkey; the checks below expect that seat to be
        // gone after the end.
        assertInstanceOf(Donkey.class, player("Mime").getVehicle());
        assertEquals(List.of("start", "idle"), tickUntil("Mime", () -> model("Mime").getAnimationProperty().getAnimation().getName().equals("idle"), 20));
        // sneaking: the idle loop runs out, the end plays, then the model goes
        run("steer Mime 0 0 false true");
        assertEquals(List.of("idle", "end"), tickUntil("Mime", () -> model("Mime") == null, 60));
        out = run("tick", "packets Mime", "packets SeerOne", "packets SeerTwo");
        // After the model goes, the player gets a camera packet naming the value his own handle
        // gives, plus an info-remove packet, and each viewer gets a destroy for every limb.
        assertTrue(sent(out, "Mime", "PacketPlayOutCamera{id=" + ((CraftPlayer) player("Mime")).getHandle().af() + "}"));
        assertTrue(sent(out, "Mime", "ClientboundPlayerInfoRemovePacket"), out.toString());
        assertTrue(destroyed(out, "SeerOne", limbs));
        assertTrue(destroyed(out, "SeerTwo", limbs));
        assertNull(player("Mime").getVehicle());
        // sneaking during the start: start, idle, end, and the model goes
        limbs = limbs(run("Mime: /magicgestures play default", "tick 3", "packets SeerOne"), "SeerOne");
        run("steer Mime 0 0 false true");
        assertEquals(List.of("start", "idle", "end"), tickUntil("Mime", () -> model("Mime") == null, 80));
        assertTrue(destroyed(run("tick", "packets SeerOne"), "SeerOne", limbs));
        // another gesture while one plays: it follows when the current animation has run out
        run("Mime: /magicgestures play default", "tick 12", "Mime: /magicgestures play wave");
        assertEquals(List.of("idle", "wave"), tickUntil("Mime", () -> model("Mime").getGesture().getId().equals("wave"), 60));
        tickUntil("Mime", () -> model("Mime") == null, 40);
        // asked for during the end that a sneak started, it follows that end
        run("Mime: /magicgestures play default", "steer Mime 0 0 false true");
        tickUntil("Mime", () -> model("Mime").getAnimationProperty().getAnimation().getName().equals("end"), 60);
        run("Mime: /magicgestures play wave");
        assertEquals(List.of("end", "wave"), tickUntil("Mime", () -> model("Mime").getGesture().getId().equals("wave"), 60));
        tickUntil("Mime", () -> model("Mime") == null, 40);
        // an invisible player stays invisible after his gesture
        player("Mime").setInvisible(true);
        run("Mime: /magicgestures play wave");
        tickUntil("Mime", () -> model("Mime") == null, 40);
        assertTrue(player("Mime").isInvisible());
        player("Mime").setInvisible(false);
    }

    @Test
    @Order(3)
    void whileAGesturePlays() {
        run("join Mover op", "join Bystander");
        // The diamond in slot 3 gives the held-slot check below an item to look for.
        player("Mover").getInventory().setItem(3, new ItemStack(Material.DIAMOND));
        run("Mover: /magicgestures play clap", "tick 12");
        // jump turns and moves the mount of a gesture that can move
        run("steer Mover 0 1 true false");
        assertTrue(model("Mover").isRotate());
        // The mount's Z velocity must be 0.2, within 1e-9, after the jump.
        assertEquals(0.2, player("Mover").getVehicle().getVelocity().getZ(), 1e-9);
        run("packets Mover");
        // each held slot's packet keeps its own item in the viewer's hand
        assertTrue(run("held Mover 3", "held Mover 4", "packets Mover").stream().anyMatch(l -> l.contains("PacketPlayOutEntityEquipment") && l.contains("(a, 1 DIAMOND)")));
        // use, attack and dig do not reach the server
        List<Object> passed = new ArrayList<>();
        // A probe sits just before packet_handler in the Netty pipeline reached from the player's
        // handle and records whatever still gets that far.
        ChannelPipeline pipeline = ((CraftPlayer) player("Mover")).getHandle().c.a.m.pipeline();
        pipeline.addBefore("packet_handler", "probe", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                passed.add(msg);
                // The packet is passed on after it is recorded, so the probe changes nothing but
                // the list.
                ctx.fireChannelRead(msg);
            }
        });
        // One entity-use, one item-use, one block-place and one block-dig packet are fed straight
        // in; any that gets past the plug-in shows up in passed.
        for (Packet<?> packet : List.<Packet<?>>of(new PacketPlayInUseEntity(), new PacketPlayInUseItem(), new PacketPlayInBlockPlace(),
                new PacketPlayInBlockDig(PacketPlayInBlockDig.EnumPlayerDigType.a))) {
            ((CraftPlayer) player("Mover")).getHandle().c.a.receive(packet);
        }
        // The probe is removed before the assertion, so a failure does not leave it in the
        // pipeline of a player that later steps still use.
        pipeline.remove("probe");
        assertEquals(List.of(), passed);
        assertEquals(List.of(), run("teleport Mover 20 64 20"));
        // the mount cannot be dismounted; the sneak ends the gesture through its end
        run("dismount Mover");
        assertNotNull(player("Mover").getVehicle());
        assertTrue(tickUntil("Mover", () -> model("Mover") == null, 60).contains("end"));
        // damage ends it without the end animation
        run("Mover: /magicgestures play clap", "tick 12", "damage Mover by Bystander");
        assertFalse(tickUntil("Mover", () -> model("Mover") == null, 40).contains("end"));
        // quitting ends it, and the bystander is sent the limbs' destroy
        run("packets Bystander");
        List<String> out = run("Mover: /magicgestures play wave", "tick 5", "packets Bystander");
        Set<String> limbs = limbs(out, "Bystander");
        UUID mover = player("Mover").getUniqueId();
        out = run("quit Mover", "tick 40", "packets Bystander");
        // The model map is keyed by UUID, which is taken before the quit because the Player is
        // gone afterwards.
        assertFalse(plugin.getPlayerDataLoader().getPlayersModel().containsKey(mover));
        assertTrue(destroyed(out, "Bystander", limbs));
        // he can rejoin and play again
        out = run("join Mover op", "tick", "Mover: /magicgestures play wave", "tick 5", "packets Mover");
        // A camera packet after the rejoin shows that the new gesture started despite the earlier
        // quit mid-gesture.
        assertTrue(sent(out, "Mover", "PacketPlayOutCamera"), out.toString());
        run("quit Mover", "tick 40");
    }

    @Test
    @Order(4)
    void menusListPlayPageAndPickFavourites() {
        // Picker is not an operator and gets only the menu permission, so gestures that need their
        // own permission stay hidden.
        run("join Picker", "perm Picker magicgestures.menu.open");
        List<String> out = run("Picker: /magicgestures open all", "inventory Picker", "packets Picker");
        // clap needs its permission, so only default and wave are listed
        assertTrue(out.contains("[Picker inventory] Gestures;§f (54 slots)"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Picker inventory] 10: ") && l.contains("display-name=Default")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Picker inventory] 11: ") && l.contains("display-name=Wave")));
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[Picker inventory] 12: ")));
        // the title in glyphs: base title and offsets in the gestures font, each glyph in its row's font
        int windowId = ((CraftInventoryView) player("Picker").getOpenInventory()).getWindowId();
        assertTrue(out.contains("[Picker packet] PacketPlayOutOpenWindow{containerId=" + windowId + ", type=generic_9x6, title=\"\""
                + "+\"Gestures\"{font=minecraft:gestures/gestures}+\"§f\uE001\"{font=minecraft:gestures/row_1}"
                + "+\"\uF802\"{font=minecraft:gestures/gestures}+\"§f\uE002\"{font=minecraft:gestures/row_1}}"), out.toString());
        // Slot 10 holds Default, so clicking it plays that gesture.
        run("click Picker 10");
        assertEquals("default", model("Picker").getGesture().getId());
        // the favourites menu: shift-click a favourite, pick wave, and it is shown
        run("Picker: /magicgestures", "tick 5", "click Picker 11 shift", "click Picker 11");
        assertEquals("wave", plugin.getPlayerDataLoader().getPlayerData(player("Picker")).getFavoriteGestures().get(0).getId());
        out = run("inventory Picker");
        assertTrue(out.contains("[Picker inventory] Favorites;§f (36 slots)"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Picker inventory] 10: ") && l.contains("display-name=Wave")));
        // view all, then close
        run("click Picker 31");
        assertEquals(54, player("Picker").getOpenInventory().getTopInventory().getSize());
        run("click Picker 49");
        assertEquals(InventoryType.CRAFTING, player("Picker").getOpenInventory().getType());
    }

    @Test
    @Order(5)
    void reloadReadsTheFilesAgain() throws Exception {
        // Writes a new gesture file, a copy of the shipped pack under a new folder and a changed
        // reload message, so a single reload can be seen to pick up each kind of file.
        File folder = plugin.getDataFolder();
        Path gesture = folder.toPath().resolve("gestures/zz_reload.yml");
        Path pack = folder.toPath().resolve("animations/reload/pack.bbmodel");
        Path messages = folder.toPath().resolve("messages.yml");
        String oldMessages = Files.readString(messages);
        // Bow points at reload.pack.wave, which resolves only once the copied pack is registered
        // as reload:pack.
        Files.writeString(gesture, "gestures:\n  bow:\n    display_name: 'Bow'\n    animations: {idle: reload.pack.wave}\n");
        Files.createDirectories(pack.getParent());
        Files.copy(folder.toPath().resolve("animations/magicgestures/gestures.bbmodel"), pack);
        // The changed text proves that messages.yml was reread, not only the gesture files.
        Files.writeString(messages, oldMessages.replace("The plugin files have been reloaded.", "Reloaded again."));
        try {
            run("join Reloader", "perm Reloader magicgestures.reload");
            List<String> out = run("Reloader: /magicgestures reload", "tick");
            assertTrue(out.contains("[Reloader] [MagicGestures] Reloaded again."), out.toString());
            assertNotNull(plugin.getGesturesLoader().getGesture("bow"));
            assertTrue(plugin.getPlayerAnimator().getAnimationManager().getRegistry().containsKey("reload:pack"));
            // The console runs the command too, and its reply is logged under [console].
            assertTrue(run("console: magicgestures reload", "tick").contains("[console] [MagicGestures] Reloaded again."));
        } finally {
            Files.delete(gesture);
            Files.delete(pack);
            Files.writeString(messages, oldMessages);
            run("console: magicgestures reload", "tick");
        }
        // After the restoring reload, bow is no longer known.
        assertNull(plugin.getGesturesLoader().getGesture("bow"));
    }

    @Test
    @Order(6)
    void tabCompletionByPermissionAndLevel() {
        // Tabber holds only the gesture command permission, while TabOwner is an operator, so
        // their suggestions differ.
        run("join Tabber", "join TabOwner op", "perm Tabber magicgestures.gesture.command");
        // Each tab line yields one output line with the suggestions joined by a comma and a space.
        assertEquals(List.of("[Tabber tab] play"), run("tab Tabber /magicgestures "));
        assertEquals(List.of("[Tabber tab] clap, default, wave"), run("tab Tabber /magicgestures play "));
        assertEquals(List.of("[Tabber tab] wave"), run("tab Tabber /magicgestures play W"));
        assertEquals(List.of("[TabOwner tab] reload, open, play, wardrobe"), run("tab TabOwner /magicgestures "));
        assertEquals(List.of("[TabOwner tab] all, favorite"), run("tab TabOwner /magicgestures open "));
        assertEquals(List.of("[TabOwner tab] save"), run("tab TabOwner /magicgestures wardrobe "));
        // After a wardrobe id, the suggestions are filtered by the typed prefix: t gives toggle
        // and d gives delete.
        assertEquals(List.of("[TabOwner tab] toggle"), run("tab TabOwner /magicgestures wardrobe hall t"));
        assertEquals(List.of("[TabOwner tab] delete"), run("tab TabOwner /magicgestures wardrobe hall d"));
        // A word past the gesture name gets an empty suggestion list.
        assertEquals(List.of("[TabOwner tab] "), run("tab TabOwner /magicgestures play wave x"));
    }

    /**
     * Runs last: it stops the server.
     */
    @Test
    @Order(100)
    void stopEndsGesturesSendsWardrobePlayersOutAndSavesPlayers() throws Exception {
        // Stayer gets a favourite and a running gesture, and Closet builds, enables and joins a
        // wardrobe, so the stop can be checked against both.
        run("join Stayer op", "join Closet op");
        plugin.getPlayerDataLoader().getOrAddPlayerData(player("Stayer")).addFavoriteGesture(0, plugin.getGesturesLoader().getGesture("clap"));
        run("Stayer: /magicgestures play default", "tick 5");
        player("Closet").getInventory().setItem(0, new ItemStack(Material.APPLE));
        // The player and npc positions are both taken from where Closet stands after create.
        for (String action : List.of("create", "player-position", "npc-position")) run("Closet: /magicgestures wardrobe closet " + action);
        // The exit is set at 5 64 5 before Closet moves back to the origin, so the stop must move
        // him out to x 5.
        run("teleport Closet 5 64 5", "Closet: /magicgestures wardrobe closet exit-position", "teleport Closet 0 64 0",
                "Closet: /magicgestures wardrobe closet toggle", "Closet: /magicgestures wardrobe closet join", "tick 20");
        // The apple in slot 0 is gone while Closet is in the wardrobe and must come back when the
        // server stops.
        assertNull(player("Closet").getInventory().getItem(0));
        // References are taken before the stop so the checks below work on the same objects.
        PlayerCustomModel model = model("Stayer");
        Player stayer = player("Stayer");
        Player closet = player("Closet");
        server.stop();
        assertTrue(model.isDestroy());
        assertNull(stayer.getVehicle());
        assertEquals(5, closet.getLocation().getX());
        assertEquals(Material.APPLE, closet.getInventory().getItem(0).getType());
        // The plug-in's SQLite file is opened directly after the stop to read what the shutdown
        // saved.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db"));
             PreparedStatement statement = connection.prepareStatement("SELECT favorites FROM magicgestures_players WHERE uuid = ?")) {
            statement.setString(1, stayer.getUniqueId().toString());
            ResultSet row = statement.executeQuery();
            assertTrue(row.next());
            assertEquals("clap", row.getString(1));
        }
    }
}
