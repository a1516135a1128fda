/*
 * World settings mapped by the object mapper: claim, visual and economy sections. Each is created
 * with its defaults, so a missing section is written out on the first save.
 */
package com.ralrolix.configuration.type;

import com.ralrolix.configuration.category.ClaimCategory;
import com.ralrolix.configuration.category.EconomyCategory;
import com.ralrolix.configuration.category.VisualCategory;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

/**
 * The settings a world may hold.
 */
@ConfigSerializable
public class ConfigBase {

    @Setting("claim")
    public ClaimCategory claim = new ClaimCategory();

    @Setting("visual")
    public VisualCategory visual = new VisualCategory();

    @Setting("economy")
    public EconomyCategory economy = new EconomyCategory();
}
