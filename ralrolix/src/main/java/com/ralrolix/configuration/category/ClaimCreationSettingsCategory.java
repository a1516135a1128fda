/*
 * Holds the claim-creation defaults that the configuration library maps to and from a config node,
 * each public field bound to the key named in its @Setting and written out with its @Comment text.
 * The class holds plain values only and reads none of them itself. The three height fields form a
 * group in which the two integers matter only when the override flag is on.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class ClaimCreationSettingsCategory extends ConfigCategory {

    @Setting("expirable")
    @Comment("Whether claims can expire by default. (Default: True)")
    public boolean claimExpirable = true;

    @Setting("requires-claim-blocks")
    @Comment("Whether claims requires claim blocks on creation. (Default: True)")
    public boolean claimRequiresClaimBlocks = true;

    @Setting("show-deny-messages")
    @Comment("Whether claims can show deny messages to players by default. (Default: True)")
    public boolean claimShowDenyMessages = true;

    @Setting("resizable")
    @Comment("Whether claims can be resized on creation. (Default: True)")
    public boolean claimResizable = true;

    @Setting("inherit-parent")
    @Comment("Whether claims should inherit their parent on creation. (Default: False)\n"
            + "Note: This setting does not affect plots and a claim whose parent is a town.")
    public boolean claimInheritParent = false;

    @Setting("inherit-parent-plot")
    @Comment("Whether plots should inherit their parent on creation. (Default: False)\n"
                + "Note: This setting does not affect a claim whose parent is a town.")
    public boolean inheritParentPlot = true;

    @Setting("override-world-height")
    @Comment("Whether claim heights are taken from config instead of world. (Default: False)\n"
                + "Note: Enable this setting if using custom datapack that alters the default world height.")
    public boolean overrideWorldHeight = false;

    /**
     * Together with the maximum below, this bounds claim height when overrideWorldHeight is true;
     * the defaults 0 and 255 give an inclusive range of 256 levels.
     */
    @Setting("min-world-height-override")
    @Comment("The minimum world height override used during claim creation.\n"
            + "Note: Requires 'override-world-height' to be enabled.")
    public int minWorldHeightOverride = 0;

    @Setting("max-world-height-override")
    @Comment("The maximum world height override used during claim creation.\n"
            + "Note: Requires 'override-world-height' to be enabled.")
    public int maxWorldHeightOverride = 255;
}
