/*
 * Abandons a claim in two steps. The command finds the claim and checks that the player owns it or
 * reached it with admin access. It then stores the deletion as the player's pending action in
 * CommandConfirm and opens a confirm menu. Nothing is deleted until CommandConfirm takes that
 * action out and runs it.
 */
package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Optional;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.aikar.commands.annotation.Syntax;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.util.PlotUtil;
import org.bukkit.entity.Player;

@CommandAlias("%griefdefender")
@CommandPermission("ralrolix.user.claim.command.abandon.base")
public class CommandClaimAbandon extends BaseCommand {

    @Description("Abandons the claim you stand in, or the named one, after the confirm menu.")
    @Syntax("[identifier]")
    @Subcommand("abandon claim")
    public void execute(Player player, @Optional String identifier) {
        // Manager trust is asked for, but with messages off this call only does the lookup; its
        // own refusal is neither sent nor checked here, and the ownership test below decides.
        final GDCommandResult result = CommandHelper.canSenderUseClaimCommand(player, TrustTypes.MANAGER, identifier, false);
        final GDClaim claim = result.getClaim();
        if (claim == null || claim.isWilderness()) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CLAIM_NOT_FOUND);
            return;
        }
        // Trust alone is not enough, so a manager who is not the owner is refused here. isAdmin is
        // set when the player ignores claims or is an op on an admin claim, and it lets such
        // players through.
        if (!result.isAdmin() && !player.getUniqueId().equals(claim.getOwnerUniqueId())) {
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("abandon-claim-not-owner"));
            return;
        }
        final GDPermissionUser user = result.getUser();
        final Component name = claim.getFriendlyIdentifier() != null ? Component.text(claim.getFriendlyIdentifier()) : claim.getFriendlyNameType(true);
        // The put replaces any earlier pending action of this player, so only the latest confirm
        // menu counts. The claim and name are captured now and used when the action runs.
        CommandConfirm.PENDING_ACTIONS.put(player.getUniqueId(), () -> {
            if (claim.isPlot()) {
                PlotUtil.getInstance().abandonPlot(user, claim);
            } else {
                RalroLixPlugin.getInstance().dataStore.deleteClaim(claim, true);
            }
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("abandon-success", ImmutableMap.of("name", name)));
        });
        user.getInternalPlayerData().getInventoryGui().sendConfirmMenu(player,
                RalroLixPlugin.getInstance().messageData.getMessage("abandon-claim-confirm", ImmutableMap.of("name", name)));
    }
}
