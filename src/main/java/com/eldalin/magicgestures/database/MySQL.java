/*
 * Connects to a MySQL server using the host, port, database name, user and password from config,
 * each with a default. It opens a new connection through DriverManager for every query the SQL
 * base class runs.
 */
package com.eldalin.magicgestures.database;

import com.eldalin.magicgestures.files.FileCreator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * MySQL (or MariaDB) database; settings are "database.host", "port", "name", "user" and
 * "password" in config.yml.
 */
public class MySQL extends SQL {
    private final String url;
    private final String user;
    private final String password;

    public MySQL() {
        FileCreator config = plugin.getConfig();
        String host = config.getString("database.host", "127.0.0.1");
        int port = config.getInt("database.port", 3306);
        String name = config.getString("database.name", "test");
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + name;
        this.user = config.getString("database.user", "root");
        this.password = config.getString("database.password", "");
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException exception) {
            plugin.getLogger().severe("The MySQL driver is not available: " + exception.getMessage());
        }
        // Runs only after url, user and password are set, because createTable opens a connection
        // with them.
        createTable();
    }

    @Override
    protected Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
