package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class CommandCategory extends ConfigCategory {

    /**
     * Aliases are separated by '|', so the default gives the two aliases "gd" and "ralrolix".
     */
    @Setting("root-command-aliases")
    @Comment("The default root command aliases. (Default: 'gd|ralrolix')\n"
            + "Note: If you want to supply additional aliases, use separator '|'.")
    public String rootCommandAliases = "gd|ralrolix";
}
