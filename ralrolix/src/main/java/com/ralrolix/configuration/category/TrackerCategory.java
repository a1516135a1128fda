/*
 * Holds a single boolean setting, read and written by the object mapper under its key, whose
 * annotation comment carries the user-facing description and default into the configuration file.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class TrackerCategory extends ConfigCategory {

    @Setting(value="block-physics")
    @Comment("Whether GD should track block physic changes caused by players. (Default: true)\n"
            + "Note: This is a core functionality of GD. Disabling this will prevent GD from tracking block changes not directly caused by a player.")
    public boolean blockPhysics = true;
}
