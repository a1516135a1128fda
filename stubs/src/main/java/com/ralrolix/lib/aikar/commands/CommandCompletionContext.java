// Stand-in for the ACF command framework (completion context), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import org.bukkit.command.CommandSender;

/** What a completion handler is asked with. */
public interface CommandCompletionContext {
    CommandSender getSender();
}
