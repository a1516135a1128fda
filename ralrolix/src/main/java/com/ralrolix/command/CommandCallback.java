/*
 * Takes a callback id as text, parses it as a UUID and asks GDCallbackHolder to run the matching
 * callback for the sender. The "callback-not-available" message is sent when the text is not a
 * UUID or runCallback returns false.
 */
package com.ralrolix.command;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.text.action.GDCallbackHolder;
import org.bukkit.command.CommandSender;

import java.util.UUID;

/**
 * Runs the action of a clicked chat link (see GDCallbackHolder).
 */
@CommandAlias("%griefdefender")
public class CommandCallback extends BaseCommand {

    @Subcommand("callback")
    public void execute(CommandSender src, String id) {
        UUID callbackId;
        try {
            callbackId = UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            // Malformed text is handled the same way as an unknown id.
            callbackId = null;
        }
        if (callbackId == null || !GDCallbackHolder.getInstance().runCallback(src, callbackId)) {
            RalroLixPlugin.sendMessage(src, RalroLixPlugin.getInstance().messageData.getMessage("callback-not-available"));
        }
    }
}
