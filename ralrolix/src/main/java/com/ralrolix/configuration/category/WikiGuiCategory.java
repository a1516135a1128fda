/*
 * Holds three wiki settings mapped by the object mapper: a chat message component, its hover text
 * and the target address as a string. All three defaults use the same documentation address.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.cache.MessageCache;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.text.TextHelper;

@ConfigSerializable
public class WikiGuiCategory extends ConfigCategory {

    /**
     * The default is built whenever a category object is constructed, which calls the message
     * cache's shared instance; the result is green text with the wiki title, a space and the
     * address between purple brackets.
     */
    @Setting(value="message")
    @Comment("The wiki message sent to player when icon is clicked in inventory GUI.")
    public Component message = Component.text()
        .color(NamedTextColor.GREEN)
        .append(MessageCache.getInstance().TITLE_WIKI)
        .append(Component.space())
        .append(TextHelper.purpleOpenBracket)
        .append(Component.text("https://docs.plugin.example"))
        .append(TextHelper.purpleCloseBracket)
        .build();

    @Setting(value="hover-message")
    @Comment("The message shown to player on hover.")
    public Component hoverMessage = Component.text("Click here to open https://docs.plugin.example");

    /**
     * This plain string is separate from the two components, so changing it alone leaves the
     * address shown in the message and hover defaults unchanged.
     */
    @Setting(value="click-url")
    @Comment("The wiki URL a player will be sent to on click.")
    public String url = "https://docs.plugin.example";

}
