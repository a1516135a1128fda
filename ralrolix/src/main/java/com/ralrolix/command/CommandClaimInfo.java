/*
 * Opens the claim info menu for a claim named by UUID or name, given as a required argument. The
 * lookup only resolves the claim; the menu is loaded with the player's own data.
 */
package com.ralrolix.command;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.aikar.commands.annotation.Syntax;
import org.bukkit.entity.Player;

@CommandAlias("%griefdefender")
@CommandPermission("ralrolix.user.claim.command.info.base")
public class CommandClaimInfo extends BaseCommand {

    @Description("Opens the info menu of the claim with that UUID or id.")
    @Syntax("<claim>")
    @Subcommand("claim info")
    public void execute(Player player, String identifier) {
        // Only the lookup is used here; the menu checks trust and the info.others permission itself.
        final GDCommandResult result = CommandHelper.canSenderUseClaimCommand(player, TrustTypes.MANAGER, identifier, false);
        final GDClaim claim = result.getClaim();
        // With messages off, the lookup sent nothing, so its not-found message is sent here.
        if (claim == null) {
            result.getMessage().ifPresent(message -> RalroLixPlugin.sendMessage(player, message));
            return;
        }
        // A found claim means the sender was a player, so the result carries the user.
        final GDPlayerData playerData = result.getUser().getInternalPlayerData();
        playerData.getInventoryGui().INVENTORY_GUI_CLAIMINFO.loadMenu(player, claim, playerData);
    }
}
