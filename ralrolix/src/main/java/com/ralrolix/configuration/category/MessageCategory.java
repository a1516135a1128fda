package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;

/**
 * Message section of the global settings, holding the prefix component.
 */
@ConfigSerializable
public class MessageCategory extends ConfigCategory {

    @Setting("gd-prefix")
    @Comment("The prefix put before messages, in legacy '&' color codes.")
    public Component gdPrefix = Component.text("[RalroLix] ", NamedTextColor.GOLD);
}
