/*
 * Maps one boolean configuration key to a public field whose initializer makes it true by default.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class ProviderCategory extends ConfigCategory {

    @Setting(value = "Slimefun")
    public boolean slimefun = true;

}
