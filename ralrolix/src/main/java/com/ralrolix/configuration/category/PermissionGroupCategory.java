/*
 * Maps priority settings from configuration keys onto public int fields through the object mapper,
 * each starting from its initializer. The defaults fall strictly in declaration order, from 0 for
 * options down to -100 for defaults.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class PermissionGroupCategory extends ConfigCategory {

    @Setting(value = "ralrolix-option-priority")
    public int optionPriority = 0;

    @Setting(value = "ralrolix-override-priority")
    public int overridePriority = -40;

    @Setting(value = "ralrolix-claim-priority")
    public int claimPriority = -60;
    
    /**
     * The five trust defaults step down by one from -70 to -74, placing them after claim at -60
     * and just above claim-group at -75; configured values outside that span can reorder them.
     */
    @Setting(value = "ralrolix-trust-manager-priority")
    public int trustManagerPriority = -70;

    @Setting(value = "ralrolix-trust-builder-priority")
    public int trustBuilderPriority = -71;

    @Setting(value = "ralrolix-trust-container-priority")
    public int trustContainerPriority = -72;

    @Setting(value = "ralrolix-trust-accessor-priority")
    public int trustAccessorPriority = -73;

    @Setting(value = "ralrolix-trust-resident-priority")
    public int trustResidentPriority = -74;

    @Setting(value = "ralrolix-claim-group-priority")
    public int claimGroupPriority = -75;

    @Setting(value = "ralrolix-definition-priority")
    public int definitionPriority = -80;

    @Setting(value = "ralrolix-default-priority")
    public int defaultPriority = -100;

}
