/*
 * Configures the connection pool of the database section; maximum-pool-size is mapped through
 * @Setting and falls back to 10 when the key is missing.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class DatabasePoolSettingsCategory extends ConfigCategory {

    @Setting("maximum-pool-size")
    @Comment("The maximum number of connections kept in the pool. (Default: 10)")
    public int maximumPoolSize = 10;
}
