package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class EconomyCategory extends ConfigCategory {

    @Setting("economy-mode")
    @Comment("Whether claims are paid with money instead of claim blocks. Requires Vault. (Default: false)")
    public boolean economyMode = false;

    @Setting("tax-system")
    @Comment("Whether claim taxes are enabled. (Default: false)")
    public boolean taxSystem = false;

    @Setting("rent")
    public RentCategory rent = new RentCategory();

    public RentCategory getRentCategory() {
        // Returns the same object the mapper fills, so changes made through it are written by the
        // next save of the config that holds it.
        return this.rent;
    }
}
