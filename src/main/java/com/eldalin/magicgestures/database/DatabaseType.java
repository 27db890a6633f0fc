package com.eldalin.magicgestures.database;

/**
 * Database picked by "database.type" in config.yml, matched without regard to case.
 */
public enum DatabaseType {
    SQLITE,
    MYSQL
}
