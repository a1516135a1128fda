/*
 * Adds the server-wide sections to the per-world settings: commands, database, messages,
 * optimization, permission groups, providers and tracking. Because it inherits ConfigBase's mapped
 * fields, the file also holds claim, visual and economy sections beside these. Each section starts
 * as a fresh default object, so the loader writes any missing section out on the first save.
 */
package com.ralrolix.configuration.type;

import com.ralrolix.configuration.category.CommandCategory;
import com.ralrolix.configuration.category.DatabaseCategory;
import com.ralrolix.configuration.category.MessageCategory;
import com.ralrolix.configuration.category.OptimizationCategory;
import com.ralrolix.configuration.category.PermissionGroupCategory;
import com.ralrolix.configuration.category.ProviderCategory;
import com.ralrolix.configuration.category.TrackerCategory;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

/**
 * The settings of global.conf: the world settings and the server-wide ones.
 */
@ConfigSerializable
public class GlobalConfig extends ConfigBase {

    @Setting("command")
    public CommandCategory command = new CommandCategory();

    @Setting("database")
    public DatabaseCategory database = new DatabaseCategory();

    @Setting("message")
    public MessageCategory message = new MessageCategory();

    @Setting("optimization")
    public OptimizationCategory optimization = new OptimizationCategory();

    @Setting("permission-group")
    public PermissionGroupCategory permissionGroup = new PermissionGroupCategory();

    @Setting("provider")
    public ProviderCategory provider = new ProviderCategory();

    @Setting("tracker")
    public TrackerCategory tracker = new TrackerCategory();
}
