/*
 * Exercises the plug-in's hooks into placeholder, NPC, item, region and cosmetic plug-ins. It runs
 * on a server started for this class with those plug-ins enabled, which is stopped after all
 * tests. Each test joins its own player and drives the server through console lines. run returns
 * the printed lines, and the tests search them for messages and packet text. Some tests edit files
 * in the data folder and reload, so menus and gestures changed there stay changed for the tests
 * that run after them.
 */
package com.eldalin.magicgestures.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.ClassicLimbType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * The hooks into the other plug-ins, on a server of its own where all of them are enabled.
 */
class ProvidersTest {
    private static StandIn server;
    private static MagicGestures plugin;

    @BeforeAll
    static void start() throws Exception {
        // A new temporary directory gives this server a data folder of its own for each run.
        server = StandIn.start(Files.createTempDirectory("magicgestures-providers"), true,
                "PlaceholderAPI", "Citizens", "Oraxen", "ItemsAdder", "WorldGuard", "MagicCosmetics");
        plugin = MagicGestures.getInstance();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void placeholdersAnswerForThePlayer() {
        server.run("join Pia op");
        server.run("tick");
        // Four placeholders of this plug-in and one of an expansion that does not exist, all
        // resolved by papi for Pia.
        String line = "papi Pia %magicgestures_in_gesture% %magicgestures_favorites% %magicgestures_favorite_0% %magicgestures_in_wardrobe% %other_x%";
        // an empty favourite slot and an unknown expansion stay as typed
        assertEquals(List.of("false 0 %magicgestures_favorite_0% false %other_x%"), server.run(line));
        Player pia = Bukkit.getPlayerExact("Pia");
        // Favourite slot 0 gets wave. After wave is played, in_gesture reads true, favorites reads
        // 1 and favorite_0 reads the display name Wave.
        plugin.getPlayerDataLoader().getPlayerData(pia).addFavoriteGesture(0, plugin.getGesturesLoader().getGesture("wave"));
        server.run("Pia: /magicgestures play wave");
        assertEquals(List.of("true 1 Wave false %other_x%"), server.run(line));
    }

    /** Job 10's rule: gesture display names and menu titles resolve their placeholders. */
    @Test
    void gestureNamesAndMenuTitlesResolveTheirPlaceholders() throws Exception {
        // another plug-in's expansion, which answers without a player too
        new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return "realm";
            }

            @Override
            public String getAuthor() {
                return "test";
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            public String onRequest(OfflinePlayer player, String params) {
                // Answers Eldalin for every params value, so %realm_name% resolves to Eldalin.
                return "Eldalin";
            }
        }.register();
        File menus = new File(plugin.getDataFolder(), "menus.yml");
        // Replaces the favourites menu's plain title with one made of two placeholders. The text
        // after the semicolon is kept as it was.
        Files.writeString(menus.toPath(), Files.readString(menus.toPath())
                .replace("title: 'Favorites;§f'", "title: '%realm_name% %magicgestures_favorites%;§f'"));
        // Adds a gesture, bow, whose display name holds a placeholder, with a single idle
        // animation.
        Files.writeString(new File(plugin.getDataFolder(), "gestures/zz_papi.yml").toPath(), String.join("\n",
                "gestures:",
                "  bow:",
                "    display_name: 'Bow of %realm_name%'",
                "    animations: {idle: magicgestures.gestures.idle}",
                ""));
        // The reload re-reads menus.yml and the gesture files. After it, bow's display name must
        // already be resolved.
        server.run("console: magicgestures reload");
        server.run("tick");
        assertEquals("Bow of Eldalin", plugin.getGesturesLoader().getGesture("bow").getDisplayName());

        server.run("join Titus op");
        server.run("tick");
        Player titus = Bukkit.getPlayerExact("Titus");
        // One favourite, so %magicgestures_favorites% gives 1 in the menu title.
        plugin.getPlayerDataLoader().getPlayerData(titus).addFavoriteGesture(0, plugin.getGesturesLoader().getGesture("bow"));
        // The packets call before the command is discarded. The one after it is searched for the
        // menu's open-window packet.
        server.run("packets Titus");
        server.run("Titus: /magicgestures");
        // the title the client is left with: the glyph title, resolved for this player
        List<String> sent = server.run("packets Titus");
        // The title must read Eldalin 1 in the gestures font: realm_name resolved, and favorites
        // counting bow.
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[Titus packet] PacketPlayOutOpenWindow")
                && l.contains("\"Eldalin 1\"{font=minecraft:gestures/gestures}")), sent.toString());
    }

    @Test
    void aGestureIsRefusedWhereTheRegionDeniesTheFlag() {
        // Defines region stage over x 100 to 120 and z 100 to 120, with the play flag denied. The
        // command must print one line.
        assertEquals(1, server.run("region stage 100 0 100 120 255 120 magicgestures-play deny").size());
        server.run("join Wes op");
        server.run("tick");
        // 110, 64, 110 lies inside the region.
        server.run("teleport Wes 110 64 110");
        // as the plug-in writes it into a messages.yml that lacks it
        plugin.getMessages().set("gesture.world-guard-region-deny", "&cYou cant play a gesture here!");
        // The refusal reaches Wes with the plug-in's prefix and the & colour code turned into §.
        assertTrue(server.run("Wes: /magicgestures play wave").contains("[Wes] [MagicGestures] §cYou cant play a gesture here!"));
        Player wes = Bukkit.getPlayerExact("Wes");
        assertFalse(plugin.getPlayerDataLoader().hasPlayerGesture(wes));

        // x 130 lies outside the region, so wave plays and no refusal is printed.
        server.run("teleport Wes 130 64 110");
        assertFalse(String.join("\n", server.run("Wes: /magicgestures play wave")).contains("You cant play a gesture here!"));
        assertTrue(plugin.getPlayerDataLoader().hasPlayerGesture(wes));
    }

    @Test
    void equipmentItemsComeFromEachItemPlugin() throws Exception {
        // Adds test items to the two item plug-ins: an Oraxen ruby made from a diamond, and an
        // ItemsAdder hats:top_hat made from a leather helmet.
        server.run("item oraxen ruby DIAMOND");
        server.run("item itemsadder hats:top_hat LEATHER_HELMET");
        File extra = new File(plugin.getDataFolder(), "gestures/zz_items.yml");
        // Each equipment id is prefixed with its plug-in. The left hand uses an id that was never
        // registered.
        Files.writeString(extra.toPath(), String.join("\n",
                "gestures:",
                "  items:",
                "    animations: {idle: magicgestures.gestures.idle}",
                "    equipment: {head: 'itemsadder:hats:top_hat', right: 'oraxen:ruby', left: 'itemsadder:hats:none'}",
                ""));
        // The extra file is deleted and the gestures reloaded even when an assertion fails, so
        // items does not remain for later tests.
        try {
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
            Gesture gesture = plugin.getGesturesLoader().getGesture("items");
            assertItem(Material.LEATHER_HELMET, "hats:top_hat", gesture.getItem(ClassicLimbType.C_HAT));
            assertItem(Material.DIAMOND, "ruby", gesture.getItem(ClassicLimbType.RIGHT_ITEM));
            // an unknown id leaves the slot empty; the gesture still loads
            assertNull(gesture.getItem(ClassicLimbType.LEFT_ITEM));
        } finally {
            Files.delete(extra.toPath());
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
        }
    }

    @Test
    void aGestureGoesToTheSelectedNpcWithItsSkin() {
        server.run("join Nia op");
        server.run("tick");
        // Playing on an NPC before one is selected is refused with a message.
        assertTrue(server.run("Nia: /magicgestures play wave npc").contains("[Nia] [MagicGestures] You have not selected an NPC."));

        server.run("npc create Bob");
        server.run("npc select Nia Bob");
        server.run("packets Nia");
        // Once Bob is selected, the command prints nothing to Nia. The gesture then runs on the
        // NPC's entity, not on Nia.
        assertEquals(List.of(), server.run("Nia: /magicgestures play wave npc").stream().filter(l -> l.startsWith("[Nia]")).toList());
        Entity npc = CitizensAPI.getDefaultNPCSelector().getSelected(Bukkit.getPlayerExact("Nia")).getEntity();
        assertTrue(plugin.getGesturesLoader().hasEntityGesture(npc));
        assertFalse(plugin.getPlayerDataLoader().hasPlayerGesture(Bukkit.getPlayerExact("Nia")));
        // the model's limbs wear the NPC's skin
        String skin = ((CraftPlayer) npc).getProfile().getProperties().get("textures").iterator().next().getValue();
        assertTrue(server.run("packets Nia").stream().anyMatch(l -> l.contains(skin)));
    }

    @Test
    void theOffHandCosmeticIsShownInTheViewersOffHand() {
        server.run("join Cara op");
        server.run("tick");
        // Gives Cara a stick as a cosmetic before she plays wave.
        server.run("cosmetic Cara STICK");
        server.run("Cara: /magicgestures play wave");
        // An equipment packet holding the stick shows that viewers see it while the gesture plays.
        assertTrue(server.run("packets Cara").stream().anyMatch(l -> l.contains("PacketPlayOutEntityEquipment") && l.contains("STICK")));
    }

    /**
     * Checks an item by material and display name. For the items made above, the display name must
     * equal the id given to the item command.
     */
    private static void assertItem(Material material, String name, ItemStack item) {
        assertEquals(material, item.getType());
        assertEquals(name, item.getItemMeta().getDisplayName());
    }
}
