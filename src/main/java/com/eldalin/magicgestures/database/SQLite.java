/*
 * Keeps the player table in a SQLite file inside the plugin's data folder, named by config with
 * database.db as the default, and opens a new connection to that file for each query.
 */
package com.eldalin.magicgestures.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * SQLite database in the data folder; the file name is "database.file" in config.yml
 * (default database.db).
 */
public class SQLite extends SQL {
    private final String url;

    public SQLite() {
        File file = new File(plugin.getDataFolder(), plugin.getConfig().getString("database.file", "database.db"));
        // Using the absolute path means the URL does not depend on the server's working directory.
        this.url = "jdbc:sqlite:" + file.getAbsolutePath();
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException exception) {
            plugin.getLogger().severe("The SQLite driver is not available: " + exception.getMessage());
        }
        createTable();
    }

    @Override
    protected Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }
}
