/*
 * Maps the two plot-creation switches, both on by default, to the "use-schematics" and
 * "use-snapshots" config keys. They are separate booleans, so either restore mechanism can be
 * turned on or off without the other.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class ClaimPlotSettingsCategory extends ConfigCategory {

    @Setting("use-schematics")
    @Comment("If enabled, a schematic will be generated on plot creation and used to restore the plot to its original state when abandoned. (Default: true)\n"
            + "Note: A schematic will restore all blocks to their original state. Use with caution.\n"
            + "Note: This setting requires WorldEdit.")
    public boolean useSchematics = true;

    @Setting("use-snapshots")
    @Comment("If enabled, snapshots will be generated on plot creation and used to restore the plot to its original state when abandoned. (Default: true)\n"
            + "Note: A snapshot will include all claim data such as settings, flags, options, and trust.")
    public boolean useSnapshots = true;

}
