/*
 * Carries out the one action that a player's latest confirm menu stored, keyed by player UUID.
 * Commands such as abandon claim fill the map, and this subcommand empties it.
 */
package com.ralrolix.command;

import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import org.bukkit.entity.Player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@CommandAlias("%griefdefender")
public class CommandConfirm extends BaseCommand {

    /**
     * The action each player's confirm menu asks for; carried out once by "gd confirm".
     */
    public static final Map<UUID, Runnable> PENDING_ACTIONS = new ConcurrentHashMap<>();

    @Description("Carries out what the confirm menu asked.")
    @Subcommand("confirm")
    public void execute(Player player) {
        // Removing before running means a second confirm finds nothing, so each stored action runs
        // at most once. With nothing pending, the command does nothing.
        final Runnable action = PENDING_ACTIONS.remove(player.getUniqueId());
        if (action != null) {
            action.run();
        }
    }
}
