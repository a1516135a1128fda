// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender), part of the host server that is not served here.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
