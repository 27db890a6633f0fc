package com.eldalin.magicgestures.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * Job 10's rule that gesture names and menu titles resolve their placeholders, on a server with PlaceholderAPI.
 */
class PlaceholderJobsTest {
    private static StandIn server;
    private static MagicGestures plugin;

    @BeforeAll
    static void start() throws Exception {
        server = StandIn.start(Files.createTempDirectory("magicgestures-papi"), true, "PlaceholderAPI");
        plugin = MagicGestures.getInstance();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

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
                return "Eldalin";
            }
        }.register();
        File menus = new File(plugin.getDataFolder(), "menus.yml");
        Files.writeString(menus.toPath(), Files.readString(menus.toPath())
                .replace("title: 'Favorites;§f'", "title: '%realm_name% %magicgestures_favorites%;§f'"));
        Files.writeString(new File(plugin.getDataFolder(), "gestures/zz_papi.yml").toPath(), String.join("\n",
                "gestures:",
                "  bow:",
                "    display_name: 'Bow of %realm_name%'",
                "    animations: {idle: magicgestures.gestures.idle}",
                ""));
        server.run("console: magicgestures reload");
        server.run("tick");
        assertEquals("Bow of Eldalin", plugin.getGesturesLoader().getGesture("bow").getDisplayName());

        server.run("join Titus op");
        server.run("tick");
        Player titus = Bukkit.getPlayerExact("Titus");
        plugin.getPlayerDataLoader().getPlayerData(titus).addFavoriteGesture(0, plugin.getGesturesLoader().getGesture("bow"));
        server.run("packets Titus");
        server.run("Titus: /magicgestures");
        // the title the client is left with: the glyph title, resolved for this player
        List<String> sent = server.run("packets Titus");
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[Titus packet] PacketPlayOutOpenWindow")
                && l.contains("\"Eldalin 1\"{font=minecraft:gestures/gestures}")), sent.toString());
    }
}
