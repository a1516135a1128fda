package com.ralrolix.text;

import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.command.CommandSender;

import java.util.Locale;

/**
 * Text pieces shared by the menus and commands.
 */
public class TextHelper {

    public static final Component SEPARATOR = Component.text(": ", NamedTextColor.WHITE);
    public static final Component NONE = Component.text("none", NamedTextColor.GRAY);
    public static final Component DOUBLE_SPACE = Component.text("  ");
    public static final Component whiteOpenBracket = Component.text("[", NamedTextColor.WHITE);
    public static final Component whiteCloseBracket = Component.text("]", NamedTextColor.WHITE);
    public static final Component purpleOpenBracket = Component.text("[", NamedTextColor.LIGHT_PURPLE);
    public static final Component purpleCloseBracket = Component.text("]", NamedTextColor.LIGHT_PURPLE);

    /**
     * No chat filter runs on this server, so any text that is not blank is allowed.
     */
    public static boolean isMessageAllowed(CommandSender sender, String message) {
        return message != null && !message.isBlank();
    }

    public static String getEconomyAmountFormat(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
