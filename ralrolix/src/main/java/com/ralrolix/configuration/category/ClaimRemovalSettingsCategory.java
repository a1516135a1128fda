/*
 * Maps the claim expiration and removal settings to config keys through the object mapper, with
 * defaults in the field initialisers. The admin-feature fields act as a group: the flag turns
 * expired claims into admin claims, the keep time bounds how long they stay that way, and the
 * threshold and coordinates flag shape the announcement. The restore choices, the cleanup timer
 * and the inactivity rule are independent switches.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class ClaimRemovalSettingsCategory extends ConfigCategory {

    @Setting("admin-feature")
    @Comment("If enabled, all expired claims will become admin claims giving all users build trust. The claim will remain in this state until "
            + "'expiration-admin-keep' time runs out. (Default: False)")
    public boolean expirationAdminFeature = false;

    /**
     * Measured in minutes, so the default 1440 keeps an expired claim as an admin claim for 1440 /
     * 60 = 24 hours.
     */
    @Setting("admin-feature-keep")
    @Comment("The time in minutes for keeping an expired claim as an admin claim. When time expires, the admin claim will be deleted allowing any"
            + " player to re-claim area. (Default: 1440)")
    public int expirationAdminKeep = 1440;

    /**
     * Compared against claim size in claim blocks; with the default 5000, a claim of 4999 blocks
     * expires without the announcement while one of 5000 or more sends it.
     */
    @Setting("admin-feature-message-claimblock-threshold")
    @Comment("The minimum claim size, in claimblocks, required for an expiration announcement message to be sent to all players. (Default: 5000)")
    public int expirationMessageClaimblockThreshold = 5000;

    @Setting("admin-feature-message-show-coords")
    @Comment("Whether the admin expiration message should show the coordinates for players to see. (Default: False)")
    public boolean showAdminMessageCoords = false;

    @Setting("auto-nature-restore")
    @Comment("Whether survival claims will be automatically restored to world generated state when expired. \n"
            + "Note: This only supports world generated blocks. Consider using 'auto-schematic-restore' if using a custom world.")
    public boolean claimAutoNatureRestore = false;

    @Setting("auto-schematic-restore")
    @Comment("Whether survival claims will be automatically restored to its claim creation schematic on abandon/expiration. \n"
                + "Note: Enabling this feature will cause ALL newly created claims to automatically create a special schematic that will be used to restore claim on abandon/expiration.\n"
                + "Note: Enabling this feature will disable ability to resize claims.\n"
                + "Note: It is HIGHLY recommended to disable building in the wilderness before using this feature to avoid players exploiting.\n"
                + "Note: It is also recommended to ONLY use this feature in newly created worlds where there is no existing player data.\n"
                + "Note: This does NOT affect deletions. If admins want to restore back to original schematic, they can select '__restore__' by using /claimschematic command.")
    public boolean claimAutoSchematicRestore = false;

    /**
     * Also in minutes; the default 0 is the value documented to switch cleanup off, so periodic
     * cleanup runs only when this is set above zero.
     */
    @Setting("cleanup-interval")
    @Comment("The interval in minutes for cleaning up expired claims. Default: 0. Set to 0 to disable.")
    public int expirationCleanupInterval = 0;

    @Setting("expiration-inactivity")
    @Comment("If 'true', claims will expire after owner inactivity exceeds set amount of 'expiration' days.\n"
                + "If 'false', claims will expire after set amount of 'expiration' days has passed.\n"
                + "Note: If this setting is changed to 'false', ALL existing claims will be affected. Use with CAUTION.")
    public boolean expirationInactivity = true;
}
