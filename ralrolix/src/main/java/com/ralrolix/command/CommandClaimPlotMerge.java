/*
 * Handles the plot merge command: it reads which way the player faces, finds the plots ahead of
 * the sender's plot, and works out new corners that cover the plot and those plots. It checks the
 * cost in claim blocks or money and the claimable limit, then draws visuals and sends a
 * confirmation message. Two probes run from the two front corners of the plot and each keeps the
 * nearest plot it finds. When those two plots differ, a third probe along their far row collects
 * the plots between them. The confirmation callback captures every computed value; on click it
 * deletes the gathered plots, resizes the claim, charges the sender and tags the claim as merged,
 * and it rebuilds the deleted plots through restorePlots when a delete or the resize fails.
 */
package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimBlockSystem;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.claim.ClaimVisualTypes;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.api.permission.option.type.CreateModeTypes;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimAttributes;
import com.ralrolix.claim.GDClaimResult;
import com.ralrolix.event.GDCauseStackManager;
import com.ralrolix.internal.provider.GDWorldEditProvider;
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
import com.ralrolix.provider.VaultProvider;
import com.ralrolix.text.TextHelper;
import com.ralrolix.text.action.GDCallbackHolder;
import com.ralrolix.util.EconomyUtil;
import com.ralrolix.util.PlayerUtil;
import com.ralrolix.util.PlotUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Merges the sender's plot with the plots lying in the direction the player faces. execute checks
 * and shows visuals, then sends a clickable confirmation. The actual deletes, the resize and the
 * charge run only after that click.
 */
@CommandAlias("%griefdefender")
@CommandPermission("ralrolix.user.claim.plot.merge")
public class CommandClaimPlotMerge extends BaseCommand {

    /**
     * Does all lookups and checks but deletes, resizes and charges nothing; on success its only
     * effects are the visuals and the confirmation message. Each refusal returns at once, with at
     * most one message from this method. When an identifier is given it goes to CommandHelper,
     * which resolves the claim to act on.
     */
    @CommandCompletion("@gdblockfaces @gdclaimids @gddummy")
    @CommandAlias("claimplotmerge")
    @Description("%claim-plotmerge")
    @Syntax("[direction] [identifier]")
    @Subcommand("plot merge")
    public void execute(Player playerSender, @Optional String identifier) {
        // The helper checks the sender against manager trust on the claim it resolves; on failure
        // this method returns without sending anything itself.
        final GDCommandResult commandResult = CommandHelper.canSenderUseClaimCommand(playerSender, TrustTypes.MANAGER, identifier);
        if (!commandResult.successful()) {
            return;
        }

        final GDClaim claim = commandResult.getClaim();
        final GDPermissionUser user = commandResult.getUser();
        // Player data comes from the user resolved along with the claim, and the block, limit,
        // visual and callback steps below all read this same object.
        final GDPlayerData playerData = user != null ? user.getInternalPlayerData() : null;

        // A wilderness result gets the not-found message, not the invalid-command message used for
        // a bad face or a non-plot claim.
        if (claim.isWilderness()) {
            RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().CLAIM_NOT_FOUND);
            return;
        }

        // Only NORTH, SOUTH, EAST and WEST have branches below; a null face or a claim that is not
        // a plot ends the command here with the invalid-command message.
        final BlockFace face = PlayerUtil.getInstance().getBlockFace(playerSender);
        if (face == null || !claim.isPlot()) {
            // Show invalid command message
            RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().COMMAND_INVALID);
            return;
        }

        // Counts the plots that share the claim's parent, skipping the claim itself and any
        // sibling already tagged as merged. Example: a parent with plots A, B and C, where B is
        // merged, run from A gives a count of 1, so the command stops without a message. A merge
        // needs at least two other unmerged siblings.
        int count = 0;
        for (Claim child : claim.getParent().getChildren(false)) {
            if (child.getUniqueId().equals(claim.getUniqueId()) || child.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED)) {
                continue;
            }
            count++;
        }
        if (count <= 1) {
            return;
        }

        // The set, together with the contains checks below, keeps a plot hit by more than one
        // probe from being listed twice, which matters because the block total and the price are
        // summed over this set.
        final Set<Claim> claimsToDelete = new HashSet<>();
        // Left and right are seen from the player looking in the chosen direction. For example,
        // facing north the left probe runs along the claim's min-X side and facing south along its
        // max-X side.
        Claim topLeftPlot = null;
        Claim topRightPlot = null;
        // These stay null unless one of the four direction branches runs to its end; each such
        // branch sets both.
        Vector3i lesserBoundaryCorner = null;
        Vector3i greaterBoundaryCorner = null;
        // North is -Z. Both probes start on the claim's min-Z edge, one at each X end. They run 5
        // claim widths (Z sizes) north, so a width of 10 searches 50 blocks.
        if (face == BlockFace.NORTH) {
            final Vector3i topLeftCorner = claim.getLesserBoundaryCorner();
            @SuppressWarnings("unused")
            final Vector3i bottomLeftCorner = new Vector3i(topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ() + (claim.getWidth() - 1));
            final Vector3i bottomRightCorner = claim.getGreaterBoundaryCorner();
            // Example: lesser (0,y,0) and greater (9,y,9) with width 10 give topRightCorner
            // (9,y,0).
            final Vector3i topRightCorner = new Vector3i(bottomRightCorner.getX(), bottomRightCorner.getY(), bottomRightCorner.getZ() - (claim.getWidth() - 1));

            // The left probe runs straight north along the claim's min-X column. The end lies 5
            // widths beyond the claim's north edge, so for a claim at z 0..9 it ends at z -50.
            Location start = new Location(playerSender.getWorld(), topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ());
            Location end = new Location(playerSender.getWorld(), topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ()  - (claim.getWidth()) *5);
            // The edge probes pass true and keep only the first entry of the returned list, which
            // becomes the plot taken on that side.
            List<Claim> plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            // An empty list and a null first entry both mean there is no plot ahead on this side,
            // and the merge is refused with the no-available-merge message.
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topLeftPlot = plots.get(0);
            if (topLeftPlot == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }

            start = new Location(playerSender.getWorld(), topRightCorner.getX(), topRightCorner.getY(), topRightCorner.getZ());
            end = new Location(playerSender.getWorld(), topRightCorner.getX(), topRightCorner.getY(), topRightCorner.getZ() - (claim.getWidth()) * 5);
            plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topRightPlot = plots.get(0);

            // Both edge plots are always absorbed. If both probes hit the same plot, the set keeps
            // only one entry for it.
            claimsToDelete.add(topLeftPlot);
            claimsToDelete.add(topRightPlot);

            // When both probes land on the same plot there is nothing between them to collect.
            // Otherwise the middle probe runs along the far row, from the left plot's corner to
            // the right plot's corner at the same Z.
            if (!topLeftPlot.getUniqueId().equals(topRightPlot.getUniqueId())) {
                final Vector3i topLeftPlotCorner = topLeftPlot.getLesserBoundaryCorner();
                // Moving the greater corner back by width - 1 on Z puts it on the same Z row as
                // topLeftPlotCorner. Example: greater (29,y,-11) with width 10 gives (29,y,-20).
                final Vector3i topRightPlotCorner = topRightPlot.getGreaterBoundaryCorner().sub(0, 0, topRightPlot.getWidth() - 1);
    
                start = new Location(playerSender.getWorld(), topLeftPlotCorner.getX(), topLeftPlotCorner.getY(), topLeftPlotCorner.getZ());
                end = new Location(playerSender.getWorld(), topRightPlotCorner.getX(), topRightPlotCorner.getY(), topRightPlotCorner.getZ());
                // Every plot the middle probe returns is added, not just the first. If the probe
                // also returns the two edge plots, they are already in the set, so nothing
                // changes.
                final List<Claim> middleClaims = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, false);
                for (Claim midClaim : middleClaims) {
                    if (!claimsToDelete.contains(midClaim)) {
                        claimsToDelete.add(midClaim);
                    }
                }
            }

            Vector3i point1 = claim.getLesserBoundaryCorner();
            Vector3i point2 = claim.getGreaterBoundaryCorner();
            Vector3i point3 = topLeftPlot.getLesserBoundaryCorner();
            Vector3i point4 = topRightPlot.getGreaterBoundaryCorner();
            int minx = 0;
            int miny = 0;
            int minz = 0;
            int maxx = 0;
            int maxy = 0;
            int maxz = 0;

            // The new corners take the claim's largest coordinates and topLeftPlot's smallest.
            // Example: a claim at x 0..9, z 0..9 with a north plot at x 0..9, z -20..-11 gives
            // (9,y,9) and (0,y,-20). Those two corners span both plots and the gap between them.
            minx = Math.max(point1.getX(), point2.getX());
            miny = Math.max(point1.getY(), point2.getY());
            minz = Math.max(point1.getZ(), point2.getZ());
            maxx = Math.min(point3.getX(), point4.getX());
            maxy = Math.min(point3.getY(), point4.getY());
            maxz = Math.min(point3.getZ(), point4.getZ());

            // The vectors are kept as built and passed unchanged as the lesser and greater
            // arguments of resize in the callback.
            lesserBoundaryCorner = new Vector3i(minx, miny, minz);
            greaterBoundaryCorner = new Vector3i(maxx, maxy, maxz);
        }

        // Mirrors the north branch. The probes start on the max-Z edge, one from the greater
        // corner at max X and one from the lesser corner's X moved to max Z, and each runs 5 claim
        // widths south (+Z).
        if (face == BlockFace.SOUTH) {
            final Vector3i topLeftCorner = claim.getGreaterBoundaryCorner();
            // Moves the greater corner back by width - 1 onto the min-Z row. Example: greater
            // (9,y,9) with width 10 gives (9,y,0). This point later becomes the lesser corner of
            // the merged claim.
            final Vector3i bottomLeftCorner = new Vector3i(topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ() - (claim.getWidth() - 1));
            final Vector3i bottomRightCorner = claim.getLesserBoundaryCorner();
            final Vector3i topRightCorner = new Vector3i(bottomRightCorner.getX(), bottomRightCorner.getY(), bottomRightCorner.getZ() + (claim.getWidth() - 1));

            Location start = new Location(playerSender.getWorld(), topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ());
            // Example: a claim at z 0..9 with width 10 probes from z 9 to z 59.
            Location end = new Location(playerSender.getWorld(), topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ()  + (claim.getWidth()) *5);
            List<Claim> plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topLeftPlot = plots.get(0);
            
            start = new Location(playerSender.getWorld(), topRightCorner.getX(), topRightCorner.getY(), topRightCorner.getZ());
            end = new Location(playerSender.getWorld(), topRightCorner.getX(), topRightCorner.getY(), topRightCorner.getZ() + (claim.getWidth()) * 5);
            plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topRightPlot = plots.get(0);

            claimsToDelete.add(topLeftPlot);
            claimsToDelete.add(topRightPlot);

            // The left plot's greater corner sits on its max-Z (far) row. The right plot's lesser
            // corner is moved south by that plot's width - 1 onto the same row. Example: lesser
            // (0,y,20) with width 10 gives (0,y,29).
            final Vector3i topLeftPlotCorner = topLeftPlot.getGreaterBoundaryCorner();
            @SuppressWarnings("unused")
            final Vector3i bottomLeftPlotCorner = new Vector3i(topLeftPlotCorner.getX(), topLeftPlotCorner.getY(), topLeftPlotCorner.getZ() - (topLeftPlot.getWidth() - 1));
            final Vector3i bottomRightPlotCorner = topRightPlot.getLesserBoundaryCorner();
            // topRightPlotCorner is built outside the if because the branch end uses it as the new
            // greater corner even when both probes found the same plot.
            final Vector3i topRightPlotCorner = new Vector3i(bottomRightPlotCorner.getX(), bottomRightPlotCorner.getY(), bottomRightPlotCorner.getZ() + (topRightPlot.getWidth() - 1));

            if (!topLeftPlot.getUniqueId().equals(topRightPlot.getUniqueId())) {
                start = new Location(playerSender.getWorld(), topLeftPlotCorner.getX(), topLeftPlotCorner.getY(), topLeftPlotCorner.getZ());
                end = new Location(playerSender.getWorld(), topRightPlotCorner.getX(), topRightPlotCorner.getY(), topRightPlotCorner.getZ());
                final List<Claim> middleClaims = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, false);
                for (Claim midClaim : middleClaims) {
                    if (!claimsToDelete.contains(midClaim)) {
                        claimsToDelete.add(midClaim);
                    }
                }
            }

            // This branch takes its corners directly instead of comparing coordinates: the claim's
            // (max X, min Z) point and the right plot's (min X, max Z) point. Example: a claim at
            // x 0..9, z 0..9 and a south plot at x 0..9, z 20..29 give (9,y,0) and (0,y,29), which
            // span both plots and the gap between them.
            lesserBoundaryCorner = bottomLeftCorner;
            greaterBoundaryCorner = topRightPlotCorner;
        }

        // The probes start on the max-X edge, one from (max X, min Z) and one from the greater
        // corner at (max X, max Z), and each runs 5 claim lengths east (+X).
        if (face == BlockFace.EAST) {
            final Vector3i bottomLeftCorner = claim.getLesserBoundaryCorner();
            // Example: lesser (0,y,0) with length 10 gives (9,y,0), the north end of the east
            // edge.
            final Vector3i topLeftCorner = new Vector3i(bottomLeftCorner.getX() + (claim.getLength()  - 1), bottomLeftCorner.getY(), bottomLeftCorner.getZ());
            final Vector3i topRightCorner = claim.getGreaterBoundaryCorner();

            Location start = new Location(playerSender.getWorld(), topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ());
            Location end = new Location(playerSender.getWorld(), topLeftCorner.getX() + (claim.getLength()) * 5, topLeftCorner.getY(), topLeftCorner.getZ());
            List<Claim> plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topLeftPlot = plots.get(0);

            start = new Location(playerSender.getWorld(), topRightCorner.getX(), topRightCorner.getY(), topRightCorner.getZ());
            end = new Location(playerSender.getWorld(), topRightCorner.getX() + (claim.getLength()) * 5, topRightCorner.getY(), topRightCorner.getZ());
            plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topRightPlot = plots.get(0);

            claimsToDelete.add(topLeftPlot);
            claimsToDelete.add(topRightPlot);

            if (!topLeftPlot.getUniqueId().equals(topRightPlot.getUniqueId())) {
                final Vector3i bottomLeftPlotCorner = topLeftPlot.getLesserBoundaryCorner();
                // The left plot's lesser corner is moved east by that plot's length - 1, so the
                // middle probe runs along the far (max-X) column of the plots ahead, ending at the
                // right plot's greater corner.
                final Vector3i topLeftPlotCorner = new Vector3i(bottomLeftPlotCorner.getX() + (topLeftPlot.getLength()  - 1), bottomLeftPlotCorner.getY(), bottomLeftPlotCorner.getZ());
                final Vector3i topRightPlotCorner = topRightPlot.getGreaterBoundaryCorner();

                start = new Location(playerSender.getWorld(), topLeftPlotCorner.getX(), topLeftPlotCorner.getY(), topLeftPlotCorner.getZ());
                end = new Location(playerSender.getWorld(), topRightPlotCorner.getX(), topRightPlotCorner.getY(), topRightPlotCorner.getZ());
                final List<Claim> middleClaims = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, false);
                for (Claim midClaim : middleClaims) {
                    if (!claimsToDelete.contains(midClaim)) {
                        claimsToDelete.add(midClaim);
                    }
                }
            }

            // Both far points come from the right plot here. The new bounds take the claim's
            // smallest coordinates and that plot's largest. Example: a claim at x 0..9, z 0..9 and
            // a right plot at x 20..29, z 0..9 give (0,y,0) and (29,y,9).
            Vector3i point1 = claim.getLesserBoundaryCorner();
            Vector3i point2 = claim.getGreaterBoundaryCorner();
            Vector3i point3 = topRightPlot.getLesserBoundaryCorner();
            Vector3i point4 = topRightPlot.getGreaterBoundaryCorner();
            int minx = 0;
            int miny = 0;
            int minz = 0;
            int maxx = 0;
            int maxy = 0;
            int maxz = 0;

            minx = Math.min(point1.getX(), point2.getX());
            miny = Math.min(point1.getY(), point2.getY());
            minz = Math.min(point1.getZ(), point2.getZ());
            maxx = Math.max(point3.getX(), point4.getX());
            maxy = Math.max(point3.getY(), point4.getY());
            maxz = Math.max(point3.getZ(), point4.getZ());

            lesserBoundaryCorner = new Vector3i(minx, miny, minz);
            greaterBoundaryCorner = new Vector3i(maxx, maxy, maxz);
        }

        // The probes start on the min-X edge, one from (min X, max Z), found by moving the greater
        // corner west by length - 1, and one from the lesser corner at (min X, min Z). Each runs 5
        // claim lengths west (-X).
        if (face == BlockFace.WEST) {
            final Vector3i bottomLeftCorner = claim.getGreaterBoundaryCorner();
            // Example: greater (9,y,9) with length 10 gives (0,y,9), the south end of the west
            // edge.
            final Vector3i topLeftCorner = new Vector3i(bottomLeftCorner.getX() - (claim.getLength() - 1), bottomLeftCorner.getY(), bottomLeftCorner.getZ());
            final Vector3i topRightCorner = claim.getLesserBoundaryCorner();

            Location start = new Location(playerSender.getWorld(), topLeftCorner.getX(), topLeftCorner.getY(), topLeftCorner.getZ());
            Location end = new Location(playerSender.getWorld(), topLeftCorner.getX() - (claim.getLength()) * 5, topLeftCorner.getY(), topLeftCorner.getZ());
            List<Claim> plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topLeftPlot = plots.get(0);

            start = new Location(playerSender.getWorld(), topRightCorner.getX(), topRightCorner.getY(), topRightCorner.getZ());
            end = new Location(playerSender.getWorld(), topRightCorner.getX() - (claim.getLength()) * 5, topRightCorner.getY(), topRightCorner.getZ());
            plots = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, true);
            if (plots.isEmpty() || plots.get(0) == null) {
                RalroLixPlugin.sendMessage(playerSender, MessageCache.getInstance().PLOT_NO_AVAILABLE_MERGE);
                return;
            }
            topRightPlot = plots.get(0);

            claimsToDelete.add(topLeftPlot);
            claimsToDelete.add(topRightPlot);

            if (!topLeftPlot.getUniqueId().equals(topRightPlot.getUniqueId())) {
                // The left plot's greater corner is moved west by that plot's length - 1 onto its
                // min-X column, the same column as the right plot's lesser corner, so the middle
                // probe runs along the far side.
                final Vector3i bottomLeftPlotCorner = topLeftPlot.getGreaterBoundaryCorner();
                final Vector3i topLeftPlotCorner = new Vector3i(bottomLeftPlotCorner.getX() - (topLeftPlot.getLength() - 1), bottomLeftPlotCorner.getY(), bottomLeftPlotCorner.getZ());
                final Vector3i topRightPlotCorner = topRightPlot.getLesserBoundaryCorner();

                start = new Location(playerSender.getWorld(), topLeftPlotCorner.getX(), topLeftPlotCorner.getY(), topLeftPlotCorner.getZ());
                end = new Location(playerSender.getWorld(), topRightPlotCorner.getX(), topRightPlotCorner.getY(), topRightPlotCorner.getZ());
                final List<Claim> middleClaims = PlotUtil.getInstance().findPlotsInDirection(playerSender, start, end, false);
                for (Claim midClaim : middleClaims) {
                    if (!claimsToDelete.contains(midClaim)) {
                        claimsToDelete.add(midClaim);
                    }
                }
            }

            Vector3i point1 = claim.getLesserBoundaryCorner();
            Vector3i point2 = claim.getGreaterBoundaryCorner();
            Vector3i point3 = topRightPlot.getLesserBoundaryCorner();
            Vector3i point4 = topRightPlot.getGreaterBoundaryCorner();
            int minx = 0;
            int miny = 0;
            int minz = 0;
            int maxx = 0;
            int maxy = 0;
            int maxz = 0;

            // As in the north branch, the claim's largest coordinates and the right plot's
            // smallest become the new corners. Example: a claim at x 0..9, z 0..9 and a west plot
            // at x -20..-11, z 0..9 give (9,y,9) and (-20,y,0).
            minx = Math.max(point1.getX(), point2.getX());
            miny = Math.max(point1.getY(), point2.getY());
            minz = Math.max(point1.getZ(), point2.getZ());
            maxx = Math.min(point3.getX(), point4.getX());
            maxy = Math.min(point3.getY(), point4.getY());
            maxz = Math.min(point3.getZ(), point4.getZ());

            lesserBoundaryCorner = new Vector3i(minx, miny, minz);
            greaterBoundaryCorner = new Vector3i(maxx, maxy, maxz);
        }

        // The cost is the sum of getClaimBlocks over every plot in the set. Example: three plots
        // of 100 blocks each need 300.
        int totalClaimBlocksNeeded = 0;
        for (Claim claimToDelete : claimsToDelete) {
            totalClaimBlocksNeeded += claimToDelete.getClaimBlocks();
        }

        double requiredFunds = 0;
        // In economy mode the price is the block total times the owner's per-block cost, and only
        // the balance is checked here; the withdrawal waits for a successful resize in the
        // callback. Example: 300 blocks at 0.5 each cost 150. Outside economy mode requiredFunds
        // stays 0.
        if (RalroLixPlugin.getInstance().isEconomyModeEnabled()) {
            // If checkEconomyFunds fails, this method returns without sending a message of its
            // own.
            final GDClaimResult result = EconomyUtil.getInstance().checkEconomyFunds(claim, playerData, true);
            if (!result.successful()) {
                return;
            }
            requiredFunds = totalClaimBlocksNeeded * claim.getOwnerEconomyBlockCost();
            final Economy economy = RalroLixPlugin.getInstance().getVaultProvider().getApi(); 
            // The account looked up is the sender's, while the message fills its player field with
            // the claim owner's display name.
            if (!economy.hasAccount(playerSender)) {
                final Component message = RalroLixPlugin.getInstance().messageData.getMessage("economy-player-not-found", ImmutableMap.of(
                        "player", claim.getOwnerDisplayName()));
                RalroLixPlugin.sendMessage(playerSender, message);
                return;
            }
            final double balance = economy.getBalance(playerSender);
            // Example: a price of 150 with a balance of 100 reports amount 150, balance 100 and
            // amount-needed 50.
            if (balance < requiredFunds) {
                final Component message = RalroLixPlugin.getInstance().messageData.getMessage("town-create-not-enough-funds", ImmutableMap.of(
                        "amount", TextHelper.getEconomyAmountFormat(requiredFunds),
                        "balance", TextHelper.getEconomyAmountFormat(balance),
                        "amount-needed", TextHelper.getEconomyAmountFormat(requiredFunds - balance)));
                RalroLixPlugin.sendMessage(playerSender, message);
                return;
            }
        } else {
            // Without economy the plots are paid in claim blocks, and the remaining blocks minus
            // the total must not go below zero. Example: 250 remaining and 300 needed gives -50,
            // and the message asks for 50 blocks.
            int remainingClaimBlocks = playerData.getRemainingClaimBlocks() - totalClaimBlocksNeeded;
            if (remainingClaimBlocks < 0) {
                Component message = null;
                if (RalroLixPlugin.CLAIM_BLOCK_SYSTEM == ClaimBlockSystem.VOLUME) {
                    // The shortage is divided by 65536.0 and rounded to two places for the chunk
                    // field. Example: a shortage of 1000 gives 0.0152..., shown as 0.02.
                    final double claimableChunks = Math.abs(remainingClaimBlocks / 65536.0);
                    message = RalroLixPlugin.getInstance().messageData.getMessage("claim-size-need-blocks-3d", ImmutableMap.of(
                            "chunk-amount", Math.round(claimableChunks * 100.0) / 100.0,
                            "block-amount", Math.abs(remainingClaimBlocks)));
                } else {
                    message = RalroLixPlugin.getInstance().messageData.getMessage("claim-size-need-blocks-2d", ImmutableMap.of(
                            "block-amount", Math.abs(remainingClaimBlocks)));
                }
                RalroLixPlugin.sendMessage(playerSender, message);
                return;
            }
        }

        // This limit applies in both modes. A value of -1 or lower skips the check; otherwise the
        // cost of existing claims plus the new total must not exceed it. Example: 900 used plus
        // 300 needed is 1200, above a limit of 1000, so the merge is refused.
        final int maxClaimableBlocks = GDPermissionManager.getInstance().getInternalOptionValue(new TypeToken<Integer>() {}, user, Options.MAX_CLAIMABLE_BLOCKS);
        if (maxClaimableBlocks > -1) {
            if (playerData.getTotalClaimsCost() + totalClaimBlocksNeeded > maxClaimableBlocks) {
                final Component message = RalroLixPlugin.getInstance().messageData.getMessage("claim-exceeds-claimable-blocks", ImmutableMap.of(
                        "total", playerData.getTotalClaimsCost() + totalClaimBlocksNeeded,
                        "limit", maxClaimableBlocks));
                RalroLixPlugin.sendMessage(playerSender, message);
                return;
            }
        }

        final GDWorldEditProvider worldEditProvider = RalroLixPlugin.getInstance().getWorldEditProvider();
        // CUI visuals are used only when a WorldEdit provider exists, the sender supports CUI and
        // the world config hides borders; in every other case block visuals are drawn.
        final boolean hideBorders = worldEditProvider != null && worldEditProvider.hasCUISupport(playerSender) && RalroLixPlugin.getActiveConfig(playerSender.getWorld().getUID()).getData().visual.hideBorders;
        if (!hideBorders) {
            // Visualize normal visuals
            playerData.revertClaimVisual(claim);
            GDClaimVisual visual = new GDClaimVisual(claim, ClaimVisualTypes.PLOT);
            claim.claimVisual = visual;
            claim.markVisualDirty = true;
            visual.createAndApplyVisuals(playerSender, 
                    playerData.getClaimCreateMode() == CreateModeTypes.VOLUME ? 
                    playerSender.getLocation().getBlockY() : PlayerUtil.getInstance().getEyeHeight(playerSender), 
                            playerSender.getLocation(), playerData);

            // Each plot to be absorbed gets the same treatment, so before confirming the player
            // sees the claim and every plot that will be deleted. The casts require the probes to
            // return GDClaim instances.
            for (Claim visualClaim : claimsToDelete) {
                // Visualize delete claim visuals
                playerData.revertClaimVisual((GDClaim) visualClaim);
                visual = new GDClaimVisual((GDClaim) visualClaim, ClaimVisualTypes.PLOT);
                ((GDClaim) visualClaim).claimVisual = visual;
                ((GDClaim) visualClaim).markVisualDirty = true;
                visual.createAndApplyVisuals(playerSender, 
                        playerData.getClaimCreateMode() == CreateModeTypes.VOLUME ? 
                        playerSender.getLocation().getBlockY() : PlayerUtil.getInstance().getEyeHeight(playerSender), 
                                playerSender.getLocation(), playerData);
            }
        } else {
            // Use world edit visuals
            worldEditProvider.visualizeClaims(claimsToDelete, playerSender, playerData, hideBorders);
        }

        // The callback captures face, the corners, the claim, the plot set and the price as they
        // are now.
        final Component confirmationText =
                Component.text()
                        .append(MessageCache.getInstance().PLOT_MERGE_WARNING)
                        .append(Component.text()
                                .append(Component.newline())
                                .append(TextHelper.whiteOpenBracket)
                                .append(MessageCache.getInstance().LABEL_CONFIRM.color(NamedTextColor.GREEN))
                                .append(TextHelper.whiteCloseBracket)
                                .append(Component.newline())
                                .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(playerSender, createConfirmationConsumer(playerSender,
                                        user, face, lesserBoundaryCorner, greaterBoundaryCorner, claim, claimsToDelete, requiredFunds), true)))
                                .hoverEvent(HoverEvent.showText(MessageCache.getInstance().UI_CLICK_CONFIRM)))
                        .build();

        // This message is the last step of execute; only a click on its confirm line runs the
        // callback built above.
        RalroLixPlugin.sendMessage(playerSender, confirmationText);
    }

    /**
     * Builds the action run when the confirmation is clicked. Every absorbed plot is deleted
     * first, then the claim is resized over the combined area. The deletes come first because the
     * new bounds cover those plots. Nothing found in execute is recomputed here, so claims changed
     * between the message and the click are not seen. If a delete or the resize fails, the plots
     * already deleted are built again. The funds are taken only once the resize succeeded.
     */
    private static Consumer<CommandSender> createConfirmationConsumer(Player player, GDPermissionUser user, BlockFace face, 
            Vector3i lesserBoundaryCorner, Vector3i greaterBoundaryCorner, GDClaim claim, Set<Claim> claimsToDelete, double requiredFunds) {
        return confirm -> {
            // Player data is read from the user again at click time, so the block counts in the
            // success messages reflect the state after the resize.
            final GDPlayerData playerData = user.getInternalPlayerData();

            // Delete claims
            final List<Claim> deletedPlots = new ArrayList<>();
            for (Claim claimToDelete : claimsToDelete) {
                // Each delete runs with the player pushed as cause and isPlotMerging set. Both are
                // undone right after the call and before the result is checked, so a failed delete
                // leaves neither in place.
                GDCauseStackManager.getInstance().pushCause(player);
                playerData.isPlotMerging = true;
                final ClaimResult claimResult = RalroLixPlugin.getInstance().dataStore.deleteClaim(claimToDelete, true);
                playerData.isPlotMerging = false;
                GDCauseStackManager.getInstance().popCause();
                // A failed delete stops the loop and skips the resize. Plots already deleted in
                // earlier iterations are built again.
                if (!claimResult.successful()) {
                    RalroLixPlugin.sendMessage(player, claimResult.getMessage().orElse(MessageCache.getInstance().PLUGIN_EVENT_CANCEL));
                    restorePlots(deletedPlots);
                    return;
                }
                // A plot is recorded only after its delete succeeds, so restorePlots rebuilds just
                // the plots removed so far and not the one that failed.
                deletedPlots.add(claimToDelete);
            }

            // The resize is done with the user as cause, while the deletes above used the player.
            GDCauseStackManager.getInstance().pushCause(user);
            final ClaimResult result = claim.resize(user, lesserBoundaryCorner, greaterBoundaryCorner);
            GDCauseStackManager.getInstance().popCause();

            // An overlap failure shows the conflicting claim. Any other failure reports the result
            // type name. Either way the deleted plots are built again.
            if (!result.successful()) {
                restorePlots(deletedPlots);
                // An overlap result carries the conflicting claim, which is shown at the player's
                // eye height, or at 0 when no player was captured.
                if (result.getResultType() == ClaimResultType.OVERLAPPING_CLAIM) {
                    final Claim overlapClaim = result.getClaim();
                    RalroLixPlugin.sendMessage(player, MessageCache.getInstance().RESIZE_OVERLAP);
                    final Set<Claim> claims = new HashSet<Claim>();
                    claims.add(overlapClaim);
                    CommandHelper.showOverlapClaims(player, claims, player != null ? player.getEyeLocation().getBlockY() : 0);
                } else {
                    RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("claim-resize-failure", ImmutableMap.of("reason", result.getResultType().name())));
                }
            } else {
                // The charged amount is the price fixed when the message was sent, not
                // recalculated now. Since it is 0 outside economy mode, only economy merges
                // withdraw.
                if (requiredFunds > 0) {
                    EconomyUtil.getInstance().withdrawFunds(player, requiredFunds);
                }
                // The general merged tag is what the sibling count in execute skips, and the
                // direction tag records which way this merge went.
                claim.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED);
                if (face == BlockFace.NORTH) {
                    claim.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_NORTH);
                } else if (face == BlockFace.SOUTH) {
                    claim.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_SOUTH);
                } else if (face == BlockFace.WEST) {
                    claim.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_WEST);
                } else if (face == BlockFace.EAST) {
                    claim.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_EAST);
                }

                // The figure shown in the messages is read after the resize, and both owner
                // branches below read it from the sender's data.
                int claimBlocksRemaining = playerData.getRemainingClaimBlocks();
                final Player ownerPlayer = user.getOnlinePlayer();
                // Block messages are sent only for non-admin claims whose data requires claim
                // blocks; other claims skip straight to the visual refresh.
                if (!claim.isAdminClaim() && claim.getData().requiresClaimBlocks()) {
                    UUID ownerID = claim.getOwnerUniqueId();
                    // in a subdivision, use the parent claim's owner
                    if (claim.parent != null) {
                        ownerID = claim.parent.getOwnerUniqueId();
                    }

                    // When the owner is not the sender and is offline, the owner's cached player
                    // data for this world is cleared.
                    if (player != null && ownerID.equals(player.getUniqueId()) ) {
                        claimBlocksRemaining = playerData.getRemainingClaimBlocks();
                    } else {
                        claimBlocksRemaining = playerData.getRemainingClaimBlocks();
                        final Player owner = Bukkit.getPlayer(ownerID);
                        if (owner == null || !owner.isOnline()) {
                            RalroLixPlugin.getInstance().dataStore.clearCachedPlayerData(claim.getWorld().getUID(), ownerID);
                        }
                    }
                    // Economy messages need economy mode, an online user and an account; with an
                    // online user but no account nothing is sent. The plain resize message is used
                    // when economy mode is off or the user is offline.
                    if (RalroLixPlugin.getInstance().isEconomyModeEnabled() && user.isOnline()) {
                        final VaultProvider vaultProvider = RalroLixPlugin.getInstance().getVaultProvider();
                        if (vaultProvider.hasAccount(user.getOfflinePlayer())) {
                            if (RalroLixPlugin.CLAIM_BLOCK_SYSTEM == ClaimBlockSystem.VOLUME) {
                                // Example: 131072 remaining blocks give a chunk amount of 2.0.
                                final double claimableChunks = claimBlocksRemaining / 65536.0;
                                final Map<String, Object> params = ImmutableMap.of(
                                        "balance", TextHelper.getEconomyAmountFormat(vaultProvider.getBalance(user.getOfflinePlayer())),
                                        "chunk-amount", Math.round(claimableChunks * 100.0) / 100.0,
                                        "block-amount", claimBlocksRemaining);
                                RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("economy-mode-resize-success-3d",params));
                                // The owner gets a copy only when no sender player was captured
                                // and the owner is online.
                                if (player == null && ownerPlayer != null) {
                                    RalroLixPlugin.sendMessage(ownerPlayer, RalroLixPlugin.getInstance().messageData.getMessage("economy-mode-resize-success-3d", params));
                                }
                            } else {
                                final Map<String, Object> params = ImmutableMap.of(
                                        "balance", TextHelper.getEconomyAmountFormat(vaultProvider.getBalance(user.getOfflinePlayer())),
                                        "block-amount", claimBlocksRemaining);
                                RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("economy-mode-resize-success-2d",params));
                                if (player == null && ownerPlayer != null) {
                                    RalroLixPlugin.sendMessage(ownerPlayer, RalroLixPlugin.getInstance().messageData.getMessage("economy-mode-resize-success-2d", params));
                                }
                            }
                        }
                    } else {
                        if (RalroLixPlugin.CLAIM_BLOCK_SYSTEM == ClaimBlockSystem.VOLUME) {
                            final double claimableChunks = claimBlocksRemaining / 65536.0;
                            final Map<String, Object> params = ImmutableMap.of(
                                    "chunk-amount", Math.round(claimableChunks * 100.0) / 100.0,
                                    "block-amount", claimBlocksRemaining);
                            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("resize-success-3d",params));
                            if (player == null && ownerPlayer != null) {
                                RalroLixPlugin.sendMessage(ownerPlayer, RalroLixPlugin.getInstance().messageData.getMessage("resize-success-3d", params));
                            }
                        } else {
                            final Map<String, Object> params = ImmutableMap.of(
                                    "block-amount", claimBlocksRemaining);
                            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("resize-success-2d",params));
                            if (player == null && ownerPlayer != null) {
                                RalroLixPlugin.sendMessage(ownerPlayer, RalroLixPlugin.getInstance().messageData.getMessage("resize-success-2d", params));
                            }
                        }
                    }
                }
                // When the owner is online, the claim's visual is reset and drawn again at the
                // owner's eye height so the new bounds show.
                if (ownerPlayer != null) {
                    playerData.revertClaimVisual(claim);
                    claim.getVisualizer().resetVisuals();
                    final GDClaimVisual visual = claim.getVisualizer();
                    visual.createAndApplyVisuals(ownerPlayer, ownerPlayer.getEyeLocation().getBlockY(), ownerPlayer.getLocation(), playerData);
                }
            }
        };
    }

    /**
     * Builds the deleted plots again with their bounds, parent, owner and name, and gives them back
     * their spawn and snapshots.
     */
    private static void restorePlots(List<Claim> deletedPlots) {
        // Plots are rebuilt in the order they were deleted, each as a non-resizable PLOT using the
        // corners, parent, owner, identifier and world read from the deleted claim object. A build
        // that fails is passed over and the loop moves on to the next plot.
        for (Claim deletedPlot : deletedPlots) {
            final ClaimResult result = RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                    .bounds(deletedPlot.getLesserBoundaryCorner(), deletedPlot.getGreaterBoundaryCorner())
                    .resizable(false)
                    .parent(deletedPlot.getParent())
                    .owner(deletedPlot.getOwnerUniqueId())
                    .identifier(deletedPlot.getFriendlyIdentifier())
                    .type(ClaimTypes.PLOT)
                    .world(deletedPlot.getWorldUniqueId())
                    .build();
            if (result.successful()) {
                final GDClaim plot = (GDClaim) result.getClaim();
                // Spawn and snapshots are copied only into a plot that was built successfully, and
                // save is called after both copies.
                plot.getInternalClaimData().setSpawnPos(deletedPlot.getData().getSpawnPos());
                plot.getSnapshots().putAll(((GDClaim) deletedPlot).getSnapshots());
                plot.getInternalClaimData().save();
            }
        }
    }
}
