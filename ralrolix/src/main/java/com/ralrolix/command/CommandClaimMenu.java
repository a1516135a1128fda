/*
 * Opens the main claim menu for a player, passing the optional identifier as typed, or null when
 * it is left out.
 */
package com.ralrolix.command;

import com.ralrolix.GDPlayerData;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Optional;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.aikar.commands.annotation.Syntax;
import org.bukkit.entity.Player;

@CommandAlias("%griefdefender")
public class CommandClaimMenu extends BaseCommand {

    @CommandAlias("claimmenu")
    @Description("Opens the claim menu for the claim you stand in, or the named one.")
    @Syntax("[identifier]")
    @Subcommand("menu")
    public void execute(Player player, @Optional String identifier) {
        // The menu is reached through the player's own data, which is fetched or created through
        // the permission holder cache.
        final GDPlayerData playerData = PermissionHolderCache.getInstance().getOrCreateUser(player).getInternalPlayerData();
        playerData.getInventoryGui().loadMainMenu(player, identifier, null);
    }
}
