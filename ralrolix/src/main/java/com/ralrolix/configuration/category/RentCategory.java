package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

/**
 * Rent section nested in the economy settings. Its single switch, rent-system, defaults to false
 * when the key is missing.
 */
@ConfigSerializable
public class RentCategory extends ConfigCategory {

    @Setting("rent-system")
    @Comment("Whether claims may be rented. (Default: false)")
    public boolean rentSystem = false;
}
