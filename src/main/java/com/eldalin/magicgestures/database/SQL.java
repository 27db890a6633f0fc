package com.eldalin.magicgestures.database;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stores each player's favourite gestures in one table: the player's uuid and his favourites as
 * PlayerData.favoriteGesturesToString writes them. Every call opens its own connection.
 */
public abstract class SQL {
    private static final String TABLE = "magicgestures_players";
    protected final MagicGestures plugin;

    protected SQL() {
        this.plugin = MagicGestures.getInstance();
    }

    protected abstract Connection getConnection() throws SQLException;

    /**
     * Subclasses call this once their settings are read.
     */
    protected void createTable() {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE + " (uuid VARCHAR(36) NOT NULL PRIMARY KEY, favorites TEXT)");
        } catch (SQLException exception) {
            plugin.getLogger().severe("Could not create the table " + TABLE + ": " + exception.getMessage());
        }
    }

    /**
     * Gives the player's data his stored favourites; a player with no row gets none. Async, the
     * row is read off the main thread and the data (a plain map the main thread uses) is filled on it,
     * unless the player has left meanwhile.
     */
    public void loadPlayer(Player player, boolean async) {
        if(async) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                String favorites = readFavorites(player);
                plugin.getServer().getScheduler().runTask(plugin, () -> giveFavorites(player, favorites));
            });
            return;
        }
        giveFavorites(player, readFavorites(player));
    }

    private String readFavorites(Player player) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT favorites FROM " + TABLE + " WHERE uuid = ?")) {
            statement.setString(1, player.getUniqueId().toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString("favorites") : null;
            }
        } catch (SQLException exception) {
            plugin.getLogger().severe("Could not load the player " + player.getName() + ": " + exception.getMessage());
            return null;
        }
    }

    private void giveFavorites(Player player, String favorites) {
        if(!player.isOnline()) return;
        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
        if(favorites != null)
            playerData.loadFavoriteGestures(plugin, favorites);
    }

    /**
     * The favourites are read at once, so the data may be dropped right after this call even
     * when the write itself runs later.
     */
    public void savePlayer(PlayerData playerData, boolean async) {
        UUID uuid = playerData.getUniqueId();
        String favorites = playerData.favoriteGesturesToString();
        if(async) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> save(uuid, favorites));
            return;
        }
        save(uuid, favorites);
    }

    /**
     * Saves every cached player on the calling thread.
     */
    public void savePlayers() {
        if(plugin.getPlayerDataLoader() == null) return;
        List<PlayerData> players = new ArrayList<>(plugin.getPlayerDataLoader().getPlayersData().values());
        for(PlayerData playerData : players) {
            savePlayer(playerData, false);
        }
    }

    private void save(UUID uuid, String favorites) {
        // REPLACE INTO is understood by both SQLite and MySQL: it inserts or overwrites the row.
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement("REPLACE INTO " + TABLE + " (uuid, favorites) VALUES (?, ?)")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, favorites);
            statement.executeUpdate();
        } catch (SQLException exception) {
            plugin.getLogger().severe("Could not save the player " + uuid + ": " + exception.getMessage());
        }
    }
}
