/*
 * Implements an admin command that lays out a square grid of plot claims inside a new,
 * non-resizable admin parent claim. execute checks the world, the arguments, the name, the target
 * position, the claim level range and the radius limit. It then sends a clickable confirmation
 * whose callback is built by createConfirmationConsumer, so nothing is created until the player
 * clicks. The callback builds the parent first, marks it as a plot container, then builds quantity
 * × quantity child plots row by row. handleClaimCreationFailure reports any failed build, and
 * getFriendlyName reduces the identifier to the base of every claim name.
 */
package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimSchematic;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimAttributes;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.configuration.type.GlobalConfig;
import com.ralrolix.internal.util.NMSUtil;
import com.ralrolix.internal.visual.GDClaimVisual;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandCompletion;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Optional;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.aikar.commands.annotation.Syntax;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.event.HoverEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.text.TextHelper;
import com.ralrolix.text.action.GDCallbackHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("%griefdefender")
@CommandPermission("ralrolix.admin.claim.plot.create")
public class CommandClaimCreatePlot extends BaseCommand {

    /**
     * Validates the arguments and sends the confirmation prompt; every value the callback needs is
     * captured here at command time.
     */
    @CommandCompletion("@gddummy")
    @CommandAlias("claimcreateplot")
    @Description("%claim-create-plot")
    @Syntax("<name> <child_radius> <quantity> <spacing> [X Z]")
    @Subcommand("plot create")
    public void execute(Player player, String identifier, int radius, int quantity, int spacing, @Optional String coords) {
        if (!RalroLixPlugin.getInstance().claimsEnabledForWorld(player.getWorld().getUID())) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CLAIM_DISABLED_WORLD);
            return;
        }

        // A spacing of zero or less is raised to one rather than rejected, so plots never share an
        // edge.
        if (spacing <= 0) {
            spacing = 1;
        }

        // quantity is the side length of the grid, not the plot count: quantity 3 yields 9 plots.
        if (quantity <= 0 || radius <= 0) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().COMMAND_INVALID);
            return;
        }

        if (!identifier.startsWith("plot:")) {
            identifier = "plot:" + identifier;
        }

        // Child identifiers are the friendly name plus "_plot_" and a three-digit counter. Only
        // the first one (for example "east_side_plot_001") is checked against the names already
        // held by the plot owner, which is enough to reject a name that has been used before.
        String parentFriendlyName = getFriendlyName(identifier);
        final Map<String, UUID> nameMap = RalroLixPlugin.getClaimNameConfig().getData().getClaimNameUniqueIdMap(RalroLixPlugin.PLOT_USER_UUID);
        if (nameMap != null) {
            if (nameMap.get(parentFriendlyName.toLowerCase() + "_plot_" + String.format("%03d", 1)) != null) {
                RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("plot-create-name-already-used", ImmutableMap.of(
                        "identifier", identifier)));
                return;
            }
        }

        Location location = player.getLocation();
        // check args
        if (coords != null) {
            // Coordinates arrive as one optional string and must split on spaces into exactly two
            // integers, X then Z; the Y value is kept from the player's own block position.
            String coordArgs[] = coords.split(" ");
            if (coordArgs.length < 2 || coordArgs.length > 2) {
                RalroLixPlugin.sendMessage(player, MessageCache.getInstance().COMMAND_INVALID);
                return;
            }

            Integer xCoord = null;
            Integer zCoord = null;
            try {
                xCoord = Integer.parseInt(coordArgs[0]);
            } catch (Throwable t) {
                RalroLixPlugin.sendMessage(player, MessageCache.getInstance().COMMAND_INVALID);
                return;
            }
            try {
                zCoord = Integer.parseInt(coordArgs[1]);
            } catch (Throwable t) {
                RalroLixPlugin.sendMessage(player, MessageCache.getInstance().COMMAND_INVALID);
                return;
            }

            location = new Location(player.getWorld(), xCoord, player.getLocation().getBlockY(), zCoord);
        }

        final World world = location.getWorld();
        // The claim under the player's current position must be wilderness, otherwise the command
        // stops.
        final GDClaim claim = RalroLixPlugin.getInstance().dataStore.getClaimAt(player.getLocation());
        if (!claim.isWilderness()) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CLAIM_NOT_YOURS);
            return;
        }

        int minClaimLevel = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MIN_LEVEL);
        int maxClaimLevel = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MAX_LEVEL);
        // The option values 0 or -64 are swapped for the world's real minimum height, and 255 or
        // 319 for its maximum. Parent and plots then span that whole vertical range.
        if (minClaimLevel == 0 || minClaimLevel == -64) {
            minClaimLevel = NMSUtil.getInstance().getWorldMinHeight(world);
        }
        if (maxClaimLevel == 255 || maxClaimLevel == 319) {
            maxClaimLevel = NMSUtil.getInstance().getWorldMaxHeight(world);
        }
        if (location.getBlockY() < minClaimLevel || location.getBlockY() > maxClaimLevel) {
            Component message = RalroLixPlugin.getInstance().messageData.getMessage("claim-chest-outside-level", ImmutableMap.of(
                    "min-level", minClaimLevel,
                    "max-level", maxClaimLevel));
            RalroLixPlugin.sendMessage(player, message);
            return;
        }

        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(player);
        final GDPlayerData playerData = user.getInternalPlayerData();
        // Players whose data has ignoreClaims set skip the global claimCreateRadiusLimit check.
        if (!playerData.ignoreClaims) {
            GlobalConfig globalConfig = RalroLixPlugin.getGlobalConfig().getData();
            int radiusLimit = globalConfig.claim.claimCreateRadiusLimit;
            if (radius > radiusLimit) {
                RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("plot-radius-exceeds-limit", ImmutableMap.of(
                        "limit", radiusLimit)));
                return;
            }
        }

        // The confirm label carries a run-command click event that the callback holder creates for
        // this player and consumer, so clicking it runs the consumer below.
        final Component confirmationText = Component.text()
                .append(RalroLixPlugin.getInstance().messageData.getMessage("plot-create-confirm", ImmutableMap.of(
                        "amount", quantity,
                        "radius", radius,
                        "spacing", spacing)))
                .append(Component.text()
                    .append(Component.newline())
                    .append(TextHelper.whiteOpenBracket)
                    .append(MessageCache.getInstance().LABEL_CONFIRM.color(NamedTextColor.GREEN))
                    .append(TextHelper.whiteCloseBracket)
                    .append(Component.newline())
                    .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(player,
                        createConfirmationConsumer(player, user, location, claim, parentFriendlyName, minClaimLevel, maxClaimLevel, quantity, radius, spacing), true)))
                    .hoverEvent(HoverEvent.showText(MessageCache.getInstance().UI_CLICK_CONFIRM))).build();
        RalroLixPlugin.sendMessage(player, confirmationText);
    }

    /**
     * Returns the deferred creation logic run on confirmation; it uses the captured player,
     * location and levels rather than the sender passed in.
     */
    private static Consumer<CommandSender> createConfirmationConsumer(Player player, GDPermissionUser user, Location location, GDClaim claim, String parentFriendlyName, int minClaimLevel, int maxClaimLevel, int quantity, int radius, int spacing) {
        return confirm -> {
            final World world = location.getWorld();
            final GDPlayerData playerData = user.getInternalPlayerData();

            final int plotSize = radius;
            final int totalSizePerPlot = plotSize + spacing;
            // The parent width is the plots and the gaps between them, plus one spacing on each
            // outer side, plus one block. Example: radius 5, quantity 3, spacing 2 gives 15 + 4 +
            // 4 + 1 = 24, so parentRadius is 12.
            final int totalParentSize = (quantity * plotSize) + ((quantity - 1) * spacing) + (spacing * 2) + 1;
            final int parentRadius = totalParentSize / 2;
            // For an odd radius the greater corner is pulled in by one block. With centre X 100
            // and the example above, the parent spans X 87 to 111.
            final int oddRadiusOffset = radius % 2 == 0 ? 0 : 1;
            final Vector3i lesserBoundary = new Vector3i(location.getBlockX() - parentRadius - 1, minClaimLevel, location.getBlockZ() - parentRadius - 1);
            final Vector3i greaterBoundary = new Vector3i(location.getBlockX() + parentRadius - oddRadiusOffset, maxClaimLevel, location.getBlockZ() + parentRadius - oddRadiusOffset);
            final ClaimResult result = RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                    .source(player)
                    .bounds(lesserBoundary, greaterBoundary)
                    .resizable(false)
                    .identifier(parentFriendlyName)
                    .type(ClaimTypes.ADMIN)
                    .world(world.getUID())
                    .build();
            // The result is cast before the success check; it is only used as a parent after the
            // check below passes.
            final GDClaim gdClaim = (GDClaim) result.getClaim();
            if (!result.successful()) {
                handleClaimCreationFailure(player, result);
                return;
            }

            // The container attribute is added only after the parent was built successfully, and
            // lastShovelLocation is cleared on the player's data.
            gdClaim.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_CONTAINER);
            playerData.lastShovelLocation = null;

            final Component message = RalroLixPlugin.getInstance().messageData.getMessage(
                    "create-success", ImmutableMap.of("type", gdClaim.getFriendlyNameType(true)));
            RalroLixPlugin.sendMessage(player, message);
            final GDClaimVisual visual = gdClaim.getVisualizer();
            visual.createAndApplyVisuals(player, location.getBlockY(), player.getLocation(), playerData);

            // The first plot starts one spacing in from parentRadius. In the example xCoord is 100
            // - 12 + 2 = 90, so the plots cover 90–94, 97–101 and 104–108, leaving three blocks
            // inside the parent on each side.
            int xCoord = location.getBlockX() - parentRadius + spacing;
            int zCoord = location.getBlockZ() - parentRadius + spacing;
            final int startZCoord = zCoord;
            int plotCount = 1;
            // The outer loop steps X and the inner loop steps Z, so plots are numbered column by
            // column. plotCount keeps running across both loops, which keeps every identifier in
            // the grid distinct.
            for (int i = 0; i < quantity; i++) {
                for (int j = 0; j < quantity; j++) {
                    final Vector3i lesserBoundaryCorner = new Vector3i(xCoord, minClaimLevel, zCoord);
                    // Each plot covers plotSize blocks per axis, so the greater corner is plotSize
                    // - 1 past the lesser one. The spawn point is the integer midpoint: (90 + 94)
                    // / 2 = 92, at the Y of the chosen location.
                    final Vector3i greaterBoundaryCorner = new Vector3i(xCoord + (plotSize-1), maxClaimLevel, zCoord + (plotSize-1));

                    final int centerX = (lesserBoundaryCorner.getX() + greaterBoundaryCorner.getX()) / 2;
                    final int centerY = location.getBlockY();
                    final int centerZ = (lesserBoundaryCorner.getZ() + greaterBoundaryCorner.getZ()) / 2;

                    final ClaimResult childResult = RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                            .source(player)
                            .bounds(lesserBoundaryCorner, greaterBoundaryCorner)
                            .resizable(false)
                            .parent(gdClaim)
                            .owner(RalroLixPlugin.PLOT_USER_UUID)
                            .identifier(parentFriendlyName.toLowerCase() + "_plot_" + String.format("%03d", plotCount))
                            .spawnPos(centerX, centerY, centerZ)
                            .type(ClaimTypes.PLOT)
                            .world(world.getUID())
                            .build();
                    // A failure stops the whole loop at that plot. The parent and any plots built
                    // before it stay in place.
                    if (!childResult.successful()) {
                        handleClaimCreationFailure(player, childResult);
                        return;
                    }

                    final GDClaim plot = (GDClaim) childResult.getClaim();
                    // apply plot settings
                    final RalroLixConfig<?> activeConfig = RalroLixPlugin.getActiveConfig(player.getWorld().getUID());
                    // When the world's active config enables plot snapshots, a snapshot named
                    // "__plot__" is taken right after the plot is built, so it records the plot's
                    // initial state.
                    if (((ConfigBase) activeConfig.getData()).claim.plotSettings.useSnapshots) {
                        plot.createSnapshot("__plot__", false);
                    }
                    // A schematic named "__plot__" is built only when a WorldEdit provider is
                    // present and the config enables schematics.
                    if (RalroLix.getCore().getWorldEditProvider() != null) {
                        if (((ConfigBase) activeConfig.getData()).claim.plotSettings.useSchematics) {
                            ClaimSchematic.builder().claim(plot).name("__plot__").build();
                        }
                    }
                    final GDClaimVisual plotVisual = plot.getVisualizer();
                    plotVisual.createAndApplyVisuals(player, location.getBlockY(), player.getLocation(), playerData);
                    plotCount += 1;
                    // Move one plot plus one gap along Z; after a full row Z resets to startZCoord
                    // while X advances by the same step.
                    zCoord += (plotSize + spacing);
                }
                xCoord += (plotSize + spacing);
                zCoord = startZCoord;
            }
        };
    }

    /**
     * Maps a failed ClaimResult to a message. Overlap failures also show the overlapping claim to
     * the player at their current block height; cancelled events get their own message; any other
     * type is reported by its enum name.
     */
    private static void handleClaimCreationFailure(Player player, ClaimResult result) {
        if (result.getResultType() == ClaimResultType.OVERLAPPING_CLAIM) {
            final Claim overlapClaim = result.getClaim();
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CREATE_OVERLAP_SHORT);
            final Set<Claim> claims = new HashSet<>();
            claims.add(overlapClaim);
            CommandHelper.showOverlapClaims(player, claims, player.getLocation().getBlockY());
        } else if (result.getResultType() == ClaimResultType.CLAIM_EVENT_CANCELLED) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CREATE_CANCEL);
        } else {
            RalroLixPlugin.sendMessage(player,
                    RalroLixPlugin.getInstance().messageData.getMessage("create-failed-result", ImmutableMap.of(
                            "reason", result.getResultType().name())));
        }
    }

    /**
     * Reduces an identifier to a lowercase name made only of letters, digits and underscores.
     * Example: "plot:My Town.East Side" becomes "My Town.East Side", then "East Side", then
     * "east_side".
     */
    private String getFriendlyName(String name) {
        final String[] nameParts = name.split(":");
        // Only the part after the first colon is kept. For "plot:" the split yields a single part,
        // so the colon is left to be stripped by the filter below and the result is "plot".
        if (nameParts.length > 1) {
            name = nameParts[1];
        }

        if (name.contains(".")) {
            // Text before the first dot is dropped only when something follows the dot; with a
            // trailing dot such as "abc." the name stays whole and the dot is removed by the
            // filter, giving "abc".
            if (name.indexOf(".")+1 < name.length()) {
                name = name.substring(name.indexOf(".")+1, name.length());
            }
        }

        // Spaces become underscores before the filter runs, so they survive as separators instead
        // of being deleted.
        name = name.replaceAll(" ", "\\_");
        name = name.replaceAll("[^A-Za-z0-9\\_]", "");
        return name.toLowerCase();
    }

}
