/*
 * Checks that player favourites survive SQL storage. One path is the plug-in's own database across
 * a real quit and rejoin. The other is the MySQL class, whose row is read raw by storedFavorites
 * and then loaded into fresh PlayerData by assertLoadedBack. A separate test checks that a quick
 * rejoin is bound to the new Player object.
 */
package com.eldalin.magicgestures.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.PlayerDataLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * Job 5: favourites written through SQL land in the table and come back into a new PlayerData.
 */
class DatabaseTest {

    /**
     * The passed connection sits in the try header, so it is closed along with the statement; the
     * player must already have a row, or assertTrue fails.
     */
    private static String storedFavorites(Connection connection, Player player) throws Exception {
        try (connection; PreparedStatement statement = connection.prepareStatement("SELECT favorites FROM magicgestures_players WHERE uuid = ?")) {
            statement.setString(1, player.getUniqueId().toString());
            ResultSet resultSet = statement.executeQuery();
            assertTrue(resultSet.next());
            return resultSet.getString(1);
        }
    }

    /** Saves wave and clap as the favourites of a new player; returns him. */
    private static Player saveFavorites(SQL sql) {
        StandIn server = TestServer.get();
        MagicGestures plugin = TestServer.plugin();
        // A random suffix keeps repeated runs against the same database from reusing one player
        // name.
        String name = "db" + ThreadLocalRandom.current().nextInt(1_000_000);
        server.run("join " + name + " op");
        server.run("tick");
        Player player = Bukkit.getPlayerExact(name);
        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
        // Clearing first makes the list exactly wave then clap, which matches the stored string
        // "wave,clap".
        playerData.getFavoriteGestures().clear();
        playerData.addFavoriteGesture(0, plugin.getGesturesLoader().getGesture("wave"));
        playerData.addFavoriteGesture(1, plugin.getGesturesLoader().getGesture("clap"));
        sql.savePlayer(playerData, true);
        // This tick gives whatever the save scheduled a turn to run before the row is read.
        server.run("tick");
        return player;
    }

    private static void assertLoadedBack(SQL sql, Player player) {
        PlayerDataLoader loader = TestServer.plugin().getPlayerDataLoader();
        // Dropping the cached data first means the assertion can pass only if loadPlayer builds
        // new PlayerData from the stored row.
        loader.removePlayerData(player);
        sql.loadPlayer(player, true);
        TestServer.get().run("tick");
        // Favourites compare in their comma-joined form in slot order: wave in slot 0, then clap
        // in slot 1.
        assertEquals("wave,clap", loader.getPlayerData(player).favoriteGesturesToString());
    }

    @Test
    void sqliteKeepsFavoritesAcrossQuitAndJoin() {
        // the plug-in's own database (SQLite by default) through quit and join
        StandIn server = TestServer.get();
        MagicGestures plugin = TestServer.plugin();
        server.run("join Keepsake op");
        server.run("tick");
        Player player = Bukkit.getPlayerExact("Keepsake");
        // Clap is added to the data already held for Keepsake without calling SQL directly, so
        // only the plug-in's own quit and join handling can carry it over.
        plugin.getPlayerDataLoader().getPlayerData(player).addFavoriteGesture(0, plugin.getGesturesLoader().getGesture("clap"));
        server.run("quit " + player.getName());
        server.run("tick");
        server.run("join " + player.getName() + " op");
        server.run("tick");
        // The player is looked up again because the rejoin gives a new Player object.
        Player again = Bukkit.getPlayerExact(player.getName());
        assertEquals("clap", plugin.getPlayerDataLoader().getPlayerData(again).favoriteGesturesToString());
        server.run("quit " + player.getName());
    }

    @Test
    void aQuickRejoinIsNotHandedTheDataOfHisFormerSelf() {
        // the first join's favourites arrive after the quit and the second join
        StandIn server = TestServer.get();
        server.run("join Hasty op");
        server.run("quit Hasty");
        server.run("join Hasty op");
        server.run("tick");
        Player player = Bukkit.getPlayerExact("Hasty");
        // The data must point at the Player of the second join, not at the one that quit.
        assertSame(player, TestServer.plugin().getPlayerDataLoader().getPlayerData(player).getPlayer());
        server.run("quit Hasty");
    }

    @Test
    void mariadbKeepsFavorites() throws Exception {
        // config.yml's database settings point at the MariaDB server of this machine
        TestServer.get();
        SQL sql = new MySQL();
        Player player = saveFavorites(sql);
        try {
            // The raw column is checked before the load path, so a failure shows which side broke.
            assertEquals("wave,clap", storedFavorites(mariadb(), player));
            assertLoadedBack(sql, player);
        } finally {
            TestServer.get().run("quit " + player.getName());
            // The row is deleted even when an assertion fails, so the external database keeps no
            // test players.
            try (Connection connection = mariadb(); PreparedStatement statement = connection.prepareStatement("DELETE FROM magicgestures_players WHERE uuid = ?")) {
                statement.setString(1, player.getUniqueId().toString());
                statement.executeUpdate();
            }
        }
    }

    private static Connection mariadb() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
    }
}
