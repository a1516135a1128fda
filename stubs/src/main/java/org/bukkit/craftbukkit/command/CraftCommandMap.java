// Stand-in server: the command map; commands by lower-case name, and as "prefix:name".
package org.bukkit.craftbukkit.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;

public final class CraftCommandMap implements CommandMap {
    private final CraftServer server;
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    public CraftCommandMap(CraftServer server) {
        this.server = server;
    }

    /** Registers the command's name; a name already taken stays with its first command. */
    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        // Only the name and "prefix:name" are registered, not the command's aliases, which
        // Bukkit's SimpleCommandMap also maps.
        String name = command.getName().toLowerCase(Locale.ROOT).trim();
        knownCommands.put(fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":" + name, command);
        return knownCommands.putIfAbsent(name, command) == null || knownCommands.get(name) == command;
    }

    /** Runs "label args..." (no leading slash); false if no command has that label. */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        if (words.length == 0 || words[0].isEmpty()) {
            return false;
        }
        Command command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException | Error e) {
            // The failure is logged and reported here; Bukkit's SimpleCommandMap rethrows it
            // wrapped in a CommandException.
            server.getLogger().log(Level.SEVERE,
                    "Unhandled exception executing '" + commandLine + "' in " + command.getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}
