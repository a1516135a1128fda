/*
 * Grants trust in a claim to a player, to everyone through the group named public, or to a
 * permission group. Both subcommands parse the trust type first, then find the claim and require
 * the sender to hold manager trust in it. Only then do they check the target and add the trust.
 * Each failing step sends its own message and stops.
 */
package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.aikar.commands.annotation.Syntax;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.util.PermissionUtil;
import org.bukkit.entity.Player;

import java.util.Locale;
import java.util.UUID;

@CommandAlias("%griefdefender")
public class CommandTrust extends BaseCommand {

    @CommandPermission("ralrolix.user.claim.command.trust.player")
    @Description("Gives a player (or 'public', everyone) a trust type in a claim.")
    @Syntax("<player> <accessor|builder|container|manager|resident> <claim>")
    @Subcommand("trust player")
    public void trustPlayer(Player player, String name, String type, String identifier) {
        // The claim lookup is skipped when the type is invalid, so the player gets one error
        // message, not two.
        final TrustType trustType = getTrustType(player, type);
        final GDClaim claim = trustType == null ? null : getClaim(player, identifier);
        if (claim == null) {
            return;
        }
        // Everyone's trust is kept as the trust of the group "public".
        if (name.equalsIgnoreCase("public")) {
            claim.addGroupTrust("public", trustType);
            sendGranted(player, name, trustType);
            return;
        }
        // A name that cannot be resolved to a UUID stops here, before the claim is changed.
        final UUID uniqueId = PermissionUtil.getInstance().lookupUserUniqueId(name);
        if (uniqueId == null) {
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("command-invalid-player", ImmutableMap.of("player", name)));
            return;
        }
        claim.addUserTrust(uniqueId, trustType);
        sendGranted(player, name, trustType);
    }

    @CommandPermission("ralrolix.user.claim.command.trust.group")
    @Description("Gives a permission group a trust type in a claim.")
    @Syntax("<group> <accessor|builder|container|manager|resident> <claim>")
    @Subcommand("trust group")
    public void trustGroup(Player player, String group, String type, String identifier) {
        final TrustType trustType = getTrustType(player, type);
        final GDClaim claim = trustType == null ? null : getClaim(player, identifier);
        if (claim == null) {
            return;
        }
        // The name public needs no backing permission group, matching how trustPlayer stores
        // everyone's trust; any other name must exist as a group subject.
        if (!group.equalsIgnoreCase("public") && !PermissionUtil.getInstance().hasGroupSubject(group)) {
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("command-invalid-group", ImmutableMap.of("group", group)));
            return;
        }
        claim.addGroupTrust(group, trustType);
        sendGranted(player, group, trustType);
    }

    /**
     * Matching compares each type name with the lowercased input, so "Builder" finds a type named
     * builder. NONE is never offered, and an unknown name sends the invalid input message and
     * yields null.
     */
    private static TrustType getTrustType(Player player, String type) {
        for (TrustTypes trustType : TrustTypes.values()) {
            if (trustType != TrustTypes.NONE && trustType.getName().equals(type.toLowerCase(Locale.ROOT))) {
                return trustType;
            }
        }
        RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("command-invalid-input", ImmutableMap.of("input", type)));
        return null;
    }

    // Granting trust needs manager trust in the claim; the refusal is sent to the player.
    private static GDClaim getClaim(Player player, String identifier) {
        // Unlike abandon and info, messages are on here, so a missing claim or too little trust
        // has already been reported when null comes back.
        final GDCommandResult result = CommandHelper.canSenderUseClaimCommand(player, TrustTypes.MANAGER, identifier, true);
        return result.successful() ? result.getClaim() : null;
    }

    /**
     * The target shown is the name as typed, not a looked-up player name.
     */
    private static void sendGranted(Player player, String name, TrustType trustType) {
        RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("trust-grant", ImmutableMap.of(
                "target", Component.text(name), "type", trustType.getName())));
    }
}
