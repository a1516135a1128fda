package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.permission.GDPermissionUser;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class CommandHelper {

    // The claim each player's latest command or menu was about: a name it carries stands for it.
    private static final Map<UUID, GDClaim> LAST_CLAIMS = new HashMap<>();

    public static GDCommandResult canSenderUseClaimCommand(CommandSender src, TrustType trustType, String identifier) {
        return canSenderUseClaimCommand(src, trustType, identifier, true);
    }

    /**
     * Finds the claim a command is about and checks that the sender, a player, holds the given trust
     * in it. The identifier is a claim UUID or the name of one of the player's claims, a plot or an
     * admin claim; null means the claim the player stands in. Owners, players ignoring claims, ops
     * on admin claims and the wilderness, and trusted players pass. A failure carries its message,
     * which is also sent to the sender when sendMessage is set.
     */
    public static GDCommandResult canSenderUseClaimCommand(CommandSender src, TrustType trustType, String identifier, boolean sendMessage) {
        if (!(src instanceof Player)) {
            return failure(src, null, null, null, MessageCache.getInstance().COMMAND_INVALID, sendMessage);
        }
        final Player player = (Player) src;
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(player);
        final GDPlayerData playerData = user.getInternalPlayerData();
        final GDClaim claim = identifier == null ? RalroLixPlugin.getInstance().dataStore.getClaimAt(player.getLocation())
                : findClaim(player, identifier);
        if (claim == null) {
            return failure(src, player, user, null, RalroLixPlugin.getInstance().messageData.getMessage("claim-identifier-not-found",
                    ImmutableMap.of("identifier", identifier)), sendMessage);
        }
        LAST_CLAIMS.put(player.getUniqueId(), claim);

        if (playerData.ignoreClaims || ((claim.isAdminClaim() || claim.isWilderness()) && player.isOp())) {
            return new GDCommandResult(true, null, true, claim, user, player);
        }
        if (claim.isWilderness()) {
            return failure(src, player, user, claim, MessageCache.getInstance().CLAIM_NOT_FOUND, sendMessage);
        }
        if (player.getUniqueId().equals(claim.getOwnerUniqueId()) || claim.isUserTrusted(player, trustType)) {
            return new GDCommandResult(true, null, false, claim, user, player);
        }
        return failure(src, player, user, claim, RalroLixPlugin.getInstance().messageData.getMessage("claim-trust-required", ImmutableMap.of(
                "type", trustType.getName(),
                "owner", claim.getOwnerDisplayName())), sendMessage);
    }

    private static GDClaim findClaim(Player player, String identifier) {
        try {
            return (GDClaim) RalroLix.getCore().getClaim(UUID.fromString(identifier));
        } catch (IllegalArgumentException e) {
            // not a UUID: a claim name
        }
        final GDClaim last = LAST_CLAIMS.get(player.getUniqueId());
        if (last != null && identifier.equalsIgnoreCase(last.getFriendlyIdentifier()) && RalroLix.getCore().getClaim(last.getUniqueId()) != null) {
            return last;
        }
        for (UUID owner : new UUID[] {player.getUniqueId(), RalroLixPlugin.PLOT_USER_UUID, RalroLixPlugin.ADMIN_USER.getUniqueId()}) {
            final UUID claimUniqueId = RalroLixPlugin.getClaimNameConfig().getData().getClaimUniqueId(owner, identifier);
            if (claimUniqueId != null) {
                return (GDClaim) RalroLix.getCore().getClaim(claimUniqueId);
            }
        }
        return (GDClaim) RalroLix.getCore().getAllClaims().stream()
                .filter(claim -> identifier.equalsIgnoreCase(claim.getFriendlyIdentifier())).findFirst().orElse(null);
    }

    private static GDCommandResult failure(CommandSender src, Player player, GDPermissionUser user, GDClaim claim, Component message, boolean sendMessage) {
        if (sendMessage) {
            RalroLixPlugin.sendMessage(src, message);
        }
        return new GDCommandResult(false, message, false, claim, user, player);
    }

    /**
     * Shows the outlines of the claims in the player's way.
     */
    public static void showOverlapClaims(Player player, Set<Claim> claims, int height) {
        final GDPlayerData playerData = PermissionHolderCache.getInstance().getOrCreateUser(player).getInternalPlayerData();
        for (Claim claim : claims) {
            ((GDClaim) claim).getVisualizer().createAndApplyVisuals(player, height, player.getLocation(), playerData);
        }
    }

    /**
     * Runs "command args" as if the sender typed it.
     */
    public static void executeCommand(CommandSender src, String command, String args) {
        Bukkit.dispatchCommand(src, (command + " " + args).trim());
    }

    public static Consumer<CommandSender> createCommandConsumer(CommandSender src, String command, String args) {
        return consumer -> executeCommand(src, command, args);
    }

    // Teleports and the claims behind a refused name

    public static Consumer<CommandSender> createTeleportConsumer(CommandSender src, Location location, GDClaim claim) {
        return createTeleportConsumer(src, location, claim, false);
    }

    /**
     * Puts the player in the middle of the block at location. A claim spawn is used as set; any
     * other spot (a corner of a 2D claim) is lifted onto the ground there, since its height is
     * only a guess. Cuboid corners keep their height so the player stays inside the claim.
     */
    public static Consumer<CommandSender> createTeleportConsumer(CommandSender src, Location location, GDClaim claim, boolean isClaimSpawn) {
        return sender -> {
            if (!(src instanceof Player)) {
                return;
            }
            double y = location.getY();
            if (!isClaimSpawn && !claim.isCuboid()) {
                y = location.getWorld().getHighestBlockYAt(location.getBlockX(), location.getBlockZ()) + 1;
            }
            final Player player = (Player) src;
            player.teleport(new Location(location.getWorld(), location.getBlockX() + 0.5, y, location.getBlockZ() + 0.5,
                    player.getLocation().getYaw(), player.getLocation().getPitch()));
        };
    }

    /**
     * One chat line per claim: its name (or type), owner and corners.
     */
    public static void showClaims(CommandSender src, Set<Claim> claims) {
        for (Claim claim : claims) {
            final GDClaim gdClaim = (GDClaim) claim;
            final Component name = gdClaim.getFriendlyIdentifier() != null ? Component.text(gdClaim.getFriendlyIdentifier())
                    : gdClaim.getFriendlyNameType();
            RalroLixPlugin.sendMessage(src, Component.text()
                    .append(name.color(NamedTextColor.GREEN))
                    .append(Component.space())
                    .append(gdClaim.getOwnerDisplayName().color(NamedTextColor.GOLD))
                    .append(Component.text(" " + claim.getLesserBoundaryCorner() + " - " + claim.getGreaterBoundaryCorner(), NamedTextColor.GRAY))
                    .build());
        }
    }
}
