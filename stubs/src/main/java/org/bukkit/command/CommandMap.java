// Stand-in for the Bukkit API (org.bukkit.command.CommandMap), part of the host server that is not served here.
package org.bukkit.command;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String commandLine);

    Command getCommand(String name);
}
