/*
 * Maps the temporary-claim settings to config keys. useTemporaryClaims is the master switch, and
 * the other fields shape claims made by right-clicking the block named by tempClaimBlockId.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class ClaimTemporarySettingsCategory extends ConfigCategory {

    @Setting("use-temporary-claims")
    @Comment("If enabled, allows players to create temporary claims that expire after a set amount of time. (Default: false)")
    public boolean useTemporaryClaims = false;

    @Setting("claim-block-id")
    @Comment("The block identifier used to create temporary claims that will expire based on amount of days set in 'expiration' option. (Default: minecraft:campfire)\n"
            + "Note: Temporary claim will be created when right-clicked with 'modification-tool'.")
    public String tempClaimBlockId = "minecraft:campfire";

    /**
     * Under the documented rule an even radius is raised to the next odd number, so 4 acts as 5,
     * while the default 3 is kept as is.
     */
    @Setting("claim-chunk-radius")
    @Comment("The radius, in chunks, used to determine how large a temporary claim should be. (Default: 3)\n"
            + "Note: This value must be an odd number such as 1,3,5,7, or 9. If even number is used, the value will be increased by 1.")
    public int tempClaimChunkRadius = 3;

    /**
     * A per-player cap on temporary claims held at once; with the default 5, a sixth claim is the
     * first one over the limit.
     */
    @Setting("claim-create-limit")
    @Comment("The amount of temporary claims a single player can have at one time. (Default: 5)")
    public int tempClaimCreateLimit = 5;

    /**
     * The default here is 9 days, a value the key's comment does not state.
     */
    @Setting("expiration-days")
    @Comment("The amount in days that a temporary claim will expire.")
    public int tempClaimExpireDays = 9;

    @Setting("require-claim-blocks")
    @Comment("Whether temporary claims require claim blocks. (Default: True)")
    public boolean tempRequireClaimBlocks = true;
}
