/*
 * Plot helpers for a claims plugin: casting block rays to find plots, telling whether a plot is
 * vacant, splitting a merged plot back into plot-sized claims, and returning a plot to vacancy. A
 * plot counts as vacant when its owner is RalroLixPlugin.PLOT_USER_UUID. The ray methods look up
 * the claim at each block hit through dataStore.getClaimAt. unmergePlot calls findPlotsInDirection
 * through the singleton to find a neighbouring plot and measure the gap to it, deletes the merged
 * claim, then builds new plots in its place. abandonPlot hands the plot to the plot user before
 * trying unmergePlot, and falls back to a snapshot or schematic reset and a rename.
 */
package com.ralrolix.util;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimSchematic;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.claim.ClaimVisualTypes;
import com.ralrolix.api.permission.option.type.CreateModeTypes;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimAttributes;
import com.ralrolix.command.CommandHelper;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.event.GDCauseStackManager;
import com.ralrolix.internal.provider.GDWorldEditProvider;
import com.ralrolix.internal.visual.GDClaimVisual;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.permission.GDPermissionUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class PlotUtil {

    /**
     * Created once in the static block, so getInstance returns the same object for as long as the
     * class is loaded.
     */
    private static PlotUtil instance;

    public static PlotUtil getInstance() {
        return instance;
    }

    static {
        instance = new PlotUtil();
    }

    /**
     * Owner alone decides for plots, and a non-plot claim is never vacant whatever its owner.
     */
    public boolean isPlotVacant(Claim claim) {
        if (!claim.isPlot()) {
            return false;
        }

        if (claim.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID)) {
            return true;
        }
        return false;
    }

    public GDClaim findNearbyPlot(Player player, int maxDistance, boolean firstPlotOnly) {
        // Small limits are replaced rather than raised: 15 becomes 100, but 21 stays 21.
        if (maxDistance <= 20) {
            maxDistance = 100;
        }
        final BlockRay blockRay = BlockRay.from(player).distanceLimit(maxDistance).build();
        GDClaim targetClaim = null;
        while (blockRay.hasNext()) {
            BlockRayHit blockRayHit = blockRay.next();
            blockRayHit.getLocation().getBlock();

            Location location = blockRayHit.getLocation();
            targetClaim = RalroLixPlugin.getInstance().dataStore.getClaimAt(location);
            // Claims that are neither admin claims nor plots, and null lookups, are passed over so
            // the ray keeps going, unlike findPlotFacing, which stops at the first foreign claim.
            if (targetClaim != null && (targetClaim.isAdminClaim() || targetClaim.isPlot())) {
                GDClaim foundClaim = null;
                if (targetClaim.isPlot() && targetClaim.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID)) {
                    foundClaim = targetClaim;
                } else if (targetClaim.isAdminClaim()) {
                    
                    // The first vacant child plot in the collection's iteration order is taken,
                    // wherever it lies inside the admin claim. Each further block of the ray
                    // inside the same admin claim would repeat this scan.
                    for (Claim childClaim : targetClaim.children) {
                        if (childClaim.isPlot() && childClaim.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID)) {
                            foundClaim = (GDClaim) childClaim;
                            break;
                        }
                    }
                }

                // A plot with an owner, or an admin claim without a vacant child, does not end the
                // search; the ray moves on.
                if (foundClaim == null) {
                    continue;
                }

                return foundClaim;
            }
        }

        return null;
    }

    /**
     * Returns the first plot within 50 blocks of the player's view that is vacant or owned by the
     * player.
     */
    public GDClaim findPlotFacing(Player player) {
        // The player's own claim and its parent (if any) are passed over. The first other claim on
        // the ray decides: a non-plot or a plot owned by someone else ends the search with null.
        final BlockRay blockRay = BlockRay.from(player).distanceLimit(50).build();
        GDClaim targetClaim = null;
        // getParent and getUniqueId are called on this result without a null check, so the lookup
        // is expected to return a claim here.
        final GDClaim playerClaim = RalroLixPlugin.getInstance().dataStore.getClaimAt(player.getLocation());
        final GDClaim parentClaim = (GDClaim) playerClaim.getParent();
        while (blockRay.hasNext()) {
            BlockRayHit blockRayHit = blockRay.next();
            blockRayHit.getLocation().getBlock();

            Location location = blockRayHit.getLocation();
            targetClaim = RalroLixPlugin.getInstance().dataStore.getClaimAt(location);
            // Null and wilderness blocks are stepped over, so a gap of open land between the
            // player and a plot does not stop the search.
            if (targetClaim != null && !targetClaim.isWilderness()) {
                if (targetClaim.getUniqueId().equals(playerClaim.getUniqueId())
                        || (parentClaim != null && targetClaim.getUniqueId().equals(parentClaim.getUniqueId()))) {
                    continue;
                }
                if (!targetClaim.isPlot()) {
                    return null;
                }

                if (!targetClaim.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID) && !targetClaim.getOwnerUniqueId().equals(player.getUniqueId())) {
                    return null;
                }
                return targetClaim;
            }
        }

        return null;
    }

    /**
     * Traces from start to end, collecting distinct plots that are vacant or owned by the player.
     * It requires the player to stand in a plot; otherwise the list is empty.
     */
    public List<Claim> findPlotsInDirection(Player player, Location start, Location end, boolean firstPlotOnly) {
        final BlockRay blockRay = BlockRay.from(start).to(end).build();
        List<Claim> targetClaims = new ArrayList<>();
        final GDClaim playerClaim = RalroLixPlugin.getInstance().dataStore.getClaimAt(player.getLocation());
        if (!playerClaim.isPlot()) {
            return targetClaims;
        }
        // This parent is compared by unique id on every claimed block, so the player's plot is
        // expected to have a parent.
        final GDClaim topClaim = (GDClaim) playerClaim.getParent();
        while (blockRay.hasNext()) {
            BlockRayHit blockRayHit = blockRay.next();
            blockRayHit.getLocation().getBlock();

            Location location = blockRayHit.getLocation();
            final GDClaim targetClaim = RalroLixPlugin.getInstance().dataStore.getClaimAt(location);
            if (targetClaim != null && !targetClaim.isWilderness()) {
                if (targetClaim.getUniqueId().equals(playerClaim.getUniqueId())
                        || targetClaim.getUniqueId().equals(topClaim.getUniqueId())) {
                    continue;
                }
                // Any other kind of claim on the path makes the whole result empty, dropping plots
                // already collected.
                if (!targetClaim.isPlot()) {
                    return new ArrayList<>();
                }

                // Plots owned by someone else are crossed without being collected, and the scan
                // goes on past them.
                if (!targetClaim.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID) && !targetClaim.getOwnerUniqueId().equals(player.getUniqueId())) {
                    continue;
                }

                // The ray hits many blocks of the same claim, so without this check one plot would
                // be added once per block.
                if (targetClaims.contains(targetClaim)) {
                    continue;
                }
                targetClaims.add(targetClaim);

                if (firstPlotOnly) {
                    return targetClaims;
                }
            } else {
                // Reaching a null or wilderness block ends the scan with what has been found so
                // far, so only plots reached without crossing open land are returned.
                return targetClaims;
            }
        }

        return targetClaims;
    }

    /**
     * Splits a merged plot into plot-sized claims along its merge axis. Needs an online player
     * facing a resolvable direction. Returns false before any change if a precondition fails, and
     * false without rebuilding if the deletion fails. Returns true after the rebuild loop even
     * when single creations fail, since those only send messages.
     */
    public boolean unmergePlot(Claim claim, GDPermissionUser user) {
        final Player player = user.getOnlinePlayer();
        final BlockFace direction = PlayerUtil.getInstance().getBlockFace(player);
        // The player's facing only gates the call here; the split axis comes from the claim's
        // merge attributes below.
        if (direction == null || !claim.isPlot() || !claim.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED)) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().COMMAND_INVALID);
            return false;
        }

        // find available plot size and don't touch this one
        int plotWidth = 0;
        int plotHeight = 0;
        int plotLength = 0;
        // Sizes are copied from the first sibling that is neither this claim nor merged. If there
        // is none, the plot size is unknown and nothing is changed.
        Set<Claim> children = claim.getParent().getChildren(false);
        for (Claim child : children) {
            if (!child.getUniqueId().equals(claim.getUniqueId()) && !child.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED)) {
                plotWidth = child.getWidth();
                plotHeight = child.getHeight();
                plotLength = child.getLength();
                break;
            }
        }
        if (plotWidth == 0) {
            return false;
        }

        // Read before deletion; these corners bound the area the new plots refill.
        final Vector3i mergedRemove1 = claim.getLesserBoundaryCorner();
        final Vector3i mergedRemove2 = claim.getGreaterBoundaryCorner();

        Claim parentClaim = claim.getParent();
        BlockFace mergeDirection = null;
        // Checked in the order north, south, west, east, and the first attribute present wins.
        if (claim.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_NORTH)) {
            mergeDirection = BlockFace.NORTH;
        } else if (claim.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_SOUTH)) {
            mergeDirection = BlockFace.SOUTH;
        } else if (claim.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_WEST)) {
            mergeDirection = BlockFace.WEST;
        } else if (claim.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_EAST)) {
            mergeDirection = BlockFace.EAST;
        } else {
            return false;
        }
        // The claim being removed is not counted. With 5 children, the first new identifier ends
        // in _plot_004. The number advances once per attempt.
        int nextPlotNumber = children.size() - 1;
        claim.getLength();
        BlockFace[] directions = {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
        int i = 0;
        List<Claim> surroundingPlots = new ArrayList<>();
        Location start = null;
        Location end = null;
        // Probes north, south, east, west in turn and stops at the first direction that yields a
        // plot. Each probe runs 99 blocks from one block outside the merged claim: a lesser Z of
        // 10 gives a north ray from Z 9 to Z -90.
        while (surroundingPlots.isEmpty() && i < directions.length) {
            BlockFace newDirection = directions[i];
            if (newDirection == BlockFace.NORTH) {
                start = new Location(player.getWorld(), mergedRemove1.getX(), mergedRemove1.getY(), mergedRemove1.getZ() - 1);
                end = new Location(player.getWorld(), mergedRemove1.getX(), mergedRemove1.getY(), mergedRemove1.getZ() - 100);
            } else if (newDirection == BlockFace.SOUTH) {
                start = new Location(player.getWorld(), mergedRemove2.getX(), mergedRemove2.getY(), mergedRemove2.getZ() + 1);
                end = new Location(player.getWorld(), mergedRemove2.getX(), mergedRemove2.getY(), mergedRemove2.getZ() + 100);
            } else if (newDirection == BlockFace.EAST) {
                start = new Location(player.getWorld(), mergedRemove2.getX() + 1, mergedRemove2.getY(), mergedRemove2.getZ());
                end = new Location(player.getWorld(), mergedRemove2.getX() + 100, mergedRemove2.getY(), mergedRemove2.getZ());
            } else if (newDirection == BlockFace.WEST) {
                start = new Location(player.getWorld(), mergedRemove1.getX() - 1, mergedRemove1.getY(), mergedRemove1.getZ());
                end = new Location(player.getWorld(), mergedRemove1.getX() - 100, mergedRemove1.getY(), mergedRemove1.getZ());
            }

            surroundingPlots = PlotUtil.getInstance().findPlotsInDirection(player, start, end, true);
            ++i;
        }
        if (surroundingPlots.isEmpty()) {
            return false;
        }

        final Claim plot = surroundingPlots.get(0);
        // MAX_VALUE marks an axis with no gap, so the minimum below takes the other axis.
        int availableSpacingDiffZ = Integer.MAX_VALUE;
        int availableSpacingDiffX = Integer.MAX_VALUE;
        // This is the gap between the removed claim and the neighbouring plot, counting only the
        // blocks strictly between them. A merged greater Z of 40 and a neighbour lesser Z of 45
        // give 45 - 40 - 1 = 4. An axis on which the two overlap gives no gap.
        if (plot.getLesserBoundaryCorner().getZ() > mergedRemove2.getZ()) {
            availableSpacingDiffZ = Math.abs(plot.getLesserBoundaryCorner().getZ() - mergedRemove2.getZ()) - 1;
        } else if (plot.getGreaterBoundaryCorner().getZ() < mergedRemove1.getZ()) {
            availableSpacingDiffZ = Math.abs(mergedRemove1.getZ() - plot.getGreaterBoundaryCorner().getZ()) - 1;
        }

        if (plot.getLesserBoundaryCorner().getX() > mergedRemove2.getX()) {
            availableSpacingDiffX = Math.abs(plot.getLesserBoundaryCorner().getX() - mergedRemove2.getX()) - 1;
        } else if (plot.getGreaterBoundaryCorner().getX() < mergedRemove1.getX()) {
            availableSpacingDiffX = Math.abs(mergedRemove1.getX() - plot.getGreaterBoundaryCorner().getX()) - 1;
        }

        // With a Z gap of 4 and overlap on X, the spacing is min(MAX_VALUE, 4) = 4.
        int availableSpacing = Math.min(availableSpacingDiffX,  availableSpacingDiffZ);
        // Cuboid claims also let the vertical gap limit the spacing.
        if (claim.isCuboid()) {
            int availableSpacingDiffY = 0;
            if (plot.getLesserBoundaryCorner().getY() > mergedRemove2.getY()) {
                availableSpacingDiffY = Math.abs(plot.getLesserBoundaryCorner().getY() - mergedRemove2.getY()) - 1;
            } else {
                availableSpacingDiffY = Math.abs(mergedRemove1.getY() - plot.getGreaterBoundaryCorner().getY()) - 1;
            }
            availableSpacing = Math.min(availableSpacing, availableSpacingDiffY);
        }

        final GDPlayerData playerData = user.getInternalPlayerData();
        final GDWorldEditProvider worldEditProvider = RalroLixPlugin.getInstance().getWorldEditProvider();
        // WorldEdit rendering is used only when the provider exists, the player has CUI support
        // and the world config hides borders; in all other cases a block visual is built.
        final boolean hideBorders = worldEditProvider != null && worldEditProvider.hasCUISupport(player) && RalroLixPlugin.getActiveConfig(player.getWorld().getUID()).getData().visual.hideBorders;
        if (!hideBorders) {
            playerData.revertClaimVisual((GDClaim) claim);
            GDClaimVisual visual = new GDClaimVisual((GDClaim) claim, ClaimVisualTypes.PLOT);
            ((GDClaim) claim).claimVisual = visual;
            ((GDClaim) claim).markVisualDirty = true;
            // In volume create mode the visual is drawn at the player's block Y, otherwise at eye
            // height.
            visual.createAndApplyVisuals(player, playerData.getClaimCreateMode() == CreateModeTypes.VOLUME ? player.getLocation().getBlockY() : PlayerUtil.getInstance().getEyeHeight(player), player.getLocation(), playerData);
        } else {
            worldEditProvider.visualizeClaims(Arrays.asList(claim), player, playerData, hideBorders);
        }
        ((GDClaim) claim).resetVisuals();
        // delete removed plot
        GDCauseStackManager.getInstance().pushCause(player);
        // The flag is up only for the duration of deleteClaim and is cleared before the result is
        // checked. The pushed cause is popped in the same order, whatever the result.
        playerData.isPlotUnmerging = true;
        ClaimResult result = RalroLixPlugin.getInstance().dataStore.deleteClaim(claim, true);
        playerData.isPlotUnmerging = false;
        GDCauseStackManager.getInstance().popCause();
        if (!result.successful()) {
            return false;
        }

        int newWidth = plotWidth;
        int newHeight = plotHeight;
        int newLength = plotLength;
        // Inclusive block counts: a lesser X of 0 and a greater X of 40 give 41.
        int spanX = mergedRemove2.getX() - mergedRemove1.getX() + 1;
        int spanZ = mergedRemove2.getZ() - mergedRemove1.getZ() + 1;

        int rowCount = 1;
        int plotCount = 1;

        // East and west count along X using the plot length, north and south along Z using the
        // width, matching how greaterCorner adds length to X and width to Z.
        if (mergeDirection == BlockFace.EAST) {
            // This is how many plots are re-created, never fewer than 2. An X span of 41 with
            // length 20 and spacing 1 gives (41 + 1) / (20 + 1) = 2.
            plotCount = Math.max(2, (spanX + availableSpacing) / (newLength + availableSpacing));
            // re-create removed plots
            rowCount = 1;
        } else if (mergeDirection == BlockFace.WEST) {
            plotCount = Math.max(2, (spanX + availableSpacing) / (newLength + availableSpacing));
            // re-create removed plots
            rowCount = 1;
        } else if (mergeDirection == BlockFace.NORTH) {
            // A Z span of 20 with width 9 and spacing 2 gives (20 + 2) / (9 + 2) = 2.
            plotCount = Math.max(2, (spanZ + availableSpacing) / (newWidth + availableSpacing));
            rowCount = 1;
        } else if (mergeDirection == BlockFace.SOUTH) {
            plotCount = Math.max(2, (spanZ + availableSpacing) / (newWidth + availableSpacing));
            rowCount = 1;
        }
        // The player's side of the merged claim's midpoint picks which end the rebuild starts
        // from.
        int playerX = player.getLocation().getBlockX();
        int playerZ = player.getLocation().getBlockZ();
        int newX = mergedRemove1.getX();
        int newZ = mergedRemove1.getZ();

        if (mergeDirection == BlockFace.NORTH || mergeDirection == BlockFace.SOUTH) {
            // Z 0 to 40 with width 20 and the player at Z 35: 35 is not below the midpoint 20, so
            // newZ = 40 - 20 + 1 = 21. The step becomes -1, and with spacing 1 the next plot
            // starts at 21 - 21 = 0.
            newZ = playerZ < (mergedRemove1.getZ() + mergedRemove2.getZ()) / 2 ? mergedRemove1.getZ() : mergedRemove2.getZ() - newWidth + 1;
        } else if (mergeDirection == BlockFace.EAST || mergeDirection == BlockFace.WEST) {
            newX = playerX < (mergedRemove1.getX() + mergedRemove2.getX()) / 2 ? mergedRemove1.getX() : mergedRemove2.getX() - newLength + 1;
        }
        // The plots are laid from that end toward the other one.
        final int step = newX == mergedRemove1.getX() && newZ == mergedRemove1.getZ() ? 1 : -1;
        // rowCount is 1 in every branch, so the count equals plotCount.
        int totalMergedPlots = rowCount * plotCount;
        // Reuses the counter from the probe loop, reset to 0 here.
        for (i = 0; i < totalMergedPlots; ++i) {
            // Every new plot starts at the merged claim's lesser Y and, across the merge axis, at
            // its lesser corner, so all of them line up with that edge.
            final Vector3i lesserCorner = new Vector3i(newX, mergedRemove1.getY(), newZ);
            final Vector3i greaterCorner = new Vector3i(lesserCorner.getX() + newLength - 1, lesserCorner.getY() + newHeight - 1, lesserCorner.getZ() + newWidth - 1);
            final int spawnX = (lesserCorner.getX() + greaterCorner.getX()) / 2;
            // Spawn sits at the X/Z centre of the new plot, at the player's current block height.
            final int spawnY = player.getLocation().getBlockY();
            final int spawnZ = (lesserCorner.getZ() + greaterCorner.getZ()) / 2;

            // create plot
            ClaimResult createResult = RalroLix.getRegistry().createBuilder(Claim.Builder.class)
               .source(player)
               .bounds(lesserCorner, greaterCorner)
               .resizable(false)
               .parent(parentClaim)
               .identifier(parentClaim.getFriendlyIdentifier().toLowerCase() + "_plot_" + String.format("%03d", nextPlotNumber))
               .spawnPos(spawnX, spawnY, spawnZ)
               .type(ClaimTypes.PLOT)
               .world(player.getWorld().getUID())
               .build();
            // A failed creation is reported to the player, and the loop goes on to the next
            // position.
            if (!createResult.successful()) {
                if (createResult.getResultType() == ClaimResultType.OVERLAPPING_CLAIM) {
                    final Claim overlapClaim = createResult.getClaim();
                    RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CREATE_OVERLAP_SHORT);
                    final Set<Claim> claims = new HashSet<>();
                    claims.add(overlapClaim);
                    CommandHelper.showOverlapClaims(player, claims, player.getLocation().getBlockY());
                } else if (createResult.getResultType() == ClaimResultType.CLAIM_EVENT_CANCELLED) {
                    RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CREATE_CANCEL);
                } else {
                    RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("create-failed-result", ImmutableMap.of("reason", createResult.getResultType().name())));
                }
            }
            // Advanced even after a failure, so a failed slot leaves a gap in the numbering.
            nextPlotNumber++;

            // update position
            if (mergeDirection == BlockFace.EAST || mergeDirection == BlockFace.WEST) {
                // Each new plot is offset by the gap plus one plot size along the merge axis,
                // away from the starting end: its length on X, its width on Z.
                newX += step * (availableSpacing + newLength);
            } else if (mergeDirection == BlockFace.NORTH || mergeDirection == BlockFace.SOUTH) {
                newZ += step * (availableSpacing + newWidth);
            }
        }

        return true;
    }

    /**
     * Hands the plot back to the plot user and clears the player's visuals and cache; always
     * returns true. Ownership is transferred before any unmerge is tried, so that step sees the
     * plot as vacant.
     */
    public boolean abandonPlot(GDPermissionUser user, GDClaim plot) {
        final GDPlayerData playerData = user.getInternalPlayerData();
        plot.transferOwner(RalroLixPlugin.PLOT_USER_UUID);
        // An unmerge that went through deleted the plot and built new vacant plots in its place,
        // so the reset and rename below are not applied to the deleted claim.
        if (plot.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED) && getInstance().unmergePlot(plot, user)) {
            playerData.revertAllVisuals();
            playerData.invalidateAllCache();
            return true;
        }
        final RalroLixConfig<?> activeConfig = RalroLixPlugin.getActiveConfig(plot.getWorldUniqueId());
        // Each reset applies only if enabled in the world config and a "__plot__" entry exists; a
        // missing entry is skipped.
        if (((ConfigBase) activeConfig.getData()).claim.plotSettings.useSnapshots) {
            // default snapshot
            ClaimSnapshot snapshot = plot.getSnapshots().get("__plot__");
            if (snapshot != null) {
                snapshot.apply(plot);
            }
        }
        if (((ConfigBase) activeConfig.getData()).claim.plotSettings.useSchematics) {
            // default schematic
            ClaimSchematic schematic = plot.getSchematics().get("__plot__");
            if (schematic != null) {
                schematic.apply();
            }
        }

        // rename
        int nextPlotNumber = 0;
        // Counts sibling plots other than this one. Three other plots plus a non-plot child give
        // _plot_003. A plot without a parent keeps its identifier.
        if (plot.getParent() != null) {
            Set<Claim> children = plot.getParent().getChildren(false);
            for (Claim child : children) {
                if (child.getUniqueId().equals(plot.getUniqueId())) {
                    continue;
                }
                if (!child.isPlot()) {
                    continue;
                }
                nextPlotNumber++;
            }
            plot.setFriendlyIdentifier(plot.getParent().getFriendlyIdentifier().toLowerCase() + "_plot_" + String.format("%03d", nextPlotNumber));
        }

        // Cleared after the ownership change and the reset, so later lookups for this player do
        // not reuse stale visuals or cached data.
        playerData.revertAllVisuals();
        playerData.invalidateAllCache();
        playerData.getRemainingClaimBlocks();
        return true;
    }
}
