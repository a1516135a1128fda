package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the claim section of a world's settings: four nested sub-sections plus reserved names,
 * permission inheritance for child claims and a radius cap. Each field's initial value is the
 * default used and written for a missing key.
 */
@ConfigSerializable
public class ClaimCategory extends ConfigCategory {

    @Setting("plot")
    public ClaimPlotSettingsCategory plotSettings = new ClaimPlotSettingsCategory();

    @Setting("removal")
    public ClaimRemovalSettingsCategory removalSettings = new ClaimRemovalSettingsCategory();

    @Setting("temporary")
    public ClaimTemporarySettingsCategory temporarySettings = new ClaimTemporarySettingsCategory();

    @Setting("creation")
    public ClaimCreationSettingsCategory creationSettings = new ClaimCreationSettingsCategory();

    @Setting("reserved-claim-names")
    @Comment("Claim names that only players with permission 'ralrolix.admin.claim.use-reserved-names' may use. Wildcards '*' and '?' are allowed.")
    public List<String> reservedClaimNames = new ArrayList<>();

    @Setting("child-inherit-permissions")
    @Comment("Whether child claims inherit the permissions of their parent claim. (Default: false)")
    public boolean childInheritPermissions = false;

    @Setting("claim-create-radius-limit")
    @Comment("The largest child radius allowed when creating plots with a command. (Default: 256)")
    public int claimCreateRadiusLimit = 256;
}
