/*
 * Maps the database connection settings to config keys, with a nested DatabasePoolSettingsCategory
 * under "pool-settings" and a string map of extra MySQL connection properties. The constructor
 * seeds that map with default property values once the field initialisers have created it.
 * getPoolSettings hands back the nested pool category object.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

import java.util.HashMap;
import java.util.Map;

@ConfigSerializable
public class DatabaseCategory extends ConfigCategory {

    @Setting("address")
    @Comment("The database address and port. Use format host:port.\n"
            + "Note: MySQL and MariaDB default port to 3306")
    public String address = "localhost";

    @Setting("username")
    @Comment("The database username. (Default: root)")
    public String username = "root";

    @Setting("password")
    @Comment("The database password.")
    public String password = "";

    @Setting("database-name")
    @Comment("The database name.")
    public String databaseName = "ralrolix";

    @Setting("table-prefix")
    @Comment("The prefix for all RalroLix SQL tables. (Default: 'gd_'")
    public String tablePrefix = "gd_";

    /**
     * Keys and values are both strings, so numbers such as the cache sizes are stored as text like
     * "250".
     */
    @Setting("hikari-mysql-properties")
    public Map<String, String> mysqlProperties = new HashMap<>();

    @Setting("pool-settings")
    public DatabasePoolSettingsCategory poolSettings = new DatabasePoolSettingsCategory();

    @Setting("always-read-write-db")
    @Comment("Enable this setting to force GD to always read and write from database.\n"
            + "Note: Enable this setting if you need to share database data across multiple servers.\n"
            + "Note: This will disable GD's built-in claim data cache so performance will depend on database.")
    public boolean alwaysReadWriteDatabase = false;

    @Setting("load-claims-async")
    @Comment("Whether database claims should be loaded async during server startup. (Default: true)\n"
            + "Note: Set setting to 'false' if having issues with players joining before claims have fully loaded.")
    public boolean loadClaimsAsync = true;

    /**
     * Field initialisers run before this body, so the map already exists and is empty; every
     * putIfAbsent call below therefore inserts its entry, giving twelve default properties on a
     * new instance.
     */
    public DatabaseCategory() {

        this.mysqlProperties.putIfAbsent("cachePrepStmts", "true");
        // These two size the statement cache, which as MySQL Connector/J reads them means up to
        // 250 prepared statements, each with SQL text of up to 2048 characters.
        this.mysqlProperties.putIfAbsent("prepStmtCacheSize", "250");
        this.mysqlProperties.putIfAbsent("prepStmtCacheSqlLimit", "2048");
        this.mysqlProperties.putIfAbsent("useServerPrepStmts", "true");
        this.mysqlProperties.putIfAbsent("useLocalSessionState", "true");
        this.mysqlProperties.putIfAbsent("rewriteBatchedStatements", "true");
        this.mysqlProperties.putIfAbsent("cacheResultSetMetadata", "true");
        this.mysqlProperties.putIfAbsent("cacheServerConfiguration", "true");
        this.mysqlProperties.putIfAbsent("elideSetAutoCommits", "true");
        this.mysqlProperties.putIfAbsent("maintainTimeStats", "false");
        this.mysqlProperties.putIfAbsent("alwaysSendSetIsolation", "false");
        this.mysqlProperties.putIfAbsent("cacheCallableStmts", "true");
    }

    /**
     * Returns the same object held in the public poolSettings field, so changes made through it
     * are visible in this category.
     */
    public DatabasePoolSettingsCategory getPoolSettings() {
        return this.poolSettings;
    }
}
