/*
 * Drives the plot grid commands end to end: each test starts a server on its temporary folder,
 * loads the plugin, feeds console lines as the player and reads back what the server printed.
 * Commands that ask for confirmation are finished by clicking the last [link N] they print, so run
 * and confirm share one output buffer that each run empties first. Calling start again stops the
 * running server and loads a new one over the same folder, which is how tests check that grids,
 * merges and abandons survive a restart. Claims are then looked up by block position at Y 65 and
 * checked for bounds, names, owners and child counts.
 */
package com.ralrolix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimAttributes;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;
import com.ralrolix.util.PlotUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /claimcreateplot and /claimplotmerge as a player uses them on the stand-in server. The player,
 * Steve (an op), starts at 0 65 0; "market 5 3 2" there gives plots of 5x5 blocks at X and Z
 * -10..-6, -3..1 and 4..8 (numbered along Z first) in an admin claim from -13 to 11.
 */
class PlotCommandsTest {

    /**
     * Matches a clickable link in the printed text, such as [link 12], and captures its number for
     * a later link console line.
     */
    private static final Pattern LINK = Pattern.compile("\\[link (\\d+)]");

    /**
     * Fresh for each test, and every start within one test reuses it, so a restart reads back what
     * the previous server saved.
     */
    @TempDir
    File root;
    private CraftServer server;
    private ByteArrayOutputStream out;

    /**
     * Stops any server already running before making a new one, so a second call within a test
     * acts as a restart; the output buffer is replaced too, and the PrintStream flushes on every
     * println.
     */
    private void start() {
        if (this.server != null) {
            this.server.stop();
        }
        this.out = new ByteArrayOutputStream();
        this.server = new CraftServer(this.root, new PrintStream(this.out, true, StandardCharsets.UTF_8));
        this.server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Emptied first so the result holds only the output of these lines.
        this.out.reset();
        for (String line : lines) {
            this.server.line(line);
        }
        return this.out.toString(StandardCharsets.UTF_8);
    }

    /** Runs the command, then clicks the last link it printed ([Confirm]); returns both outputs. */
    private String confirm(String command) {
        final String shown = run(command);
        final Matcher matcher = LINK.matcher(shown);
        String link = null;
        // When several links are printed, the loop ends holding the final one.
        while (matcher.find()) {
            link = matcher.group(1);
        }
        // Fails with the printed text as the message when the command offered no link at all.
        assertNotNull(link, shown);
        // Both outputs are joined because run resets the buffer before the click.
        return shown + run("link " + link);
    }

    private static void giveSteveInitialBlocks(int blocks) {
        // Writes Steve's initial claim blocks as a persistent option with an empty context set.
        RalroLixPlugin.getInstance().getPermissionProvider().setOptionValue(PermissionHolderCache.getInstance().getOrCreateUser(steve()),
                Options.INITIAL_BLOCKS.getPermission(), String.valueOf(blocks), Set.of(), PermissionDataType.PERSISTENT);
    }

    private static GDClaim claimAt(int x, int z) {
        // Looks up the claim at height 65 in the world named world; at a point between plots this
        // is the admin claim itself.
        return RalroLixPlugin.getInstance().dataStore.getClaimAt(new Location(Bukkit.getWorld("world"), x, 65, z));
    }

    private static Player steve() {
        return Bukkit.getPlayer("Steve");
    }

    @Test
    void createPlotGridAfterConfirmAndKeepItAfterRestart() {
        start();
        final String output = confirm("/claimcreateplot market 5 3 2");
        assertTrue(output.contains("Create a grid of 3 by 3 plots with radius 5 and spacing 2?"), output);
        // The admin claim's outline (25x25) and nine plot outlines (5x5) are shown.
        assertTrue(output.contains("(" + (96 + 9 * 16) + " fake block changes)"), output);

        // Pass 0 checks the grid just created; the start at the end of each pass restarts the
        // server, so pass 1 checks what was loaded back from disk.
        for (int pass = 0; pass < 2; pass++) {
            // -12, -12 lies in the admin claim's margin, outside every plot.
            final GDClaim market = claimAt(-12, -12);
            assertTrue(market.isAdminClaim() && market.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_CONTAINER));
            assertEquals("market", market.getFriendlyIdentifier());
            final TreeSet<String> names = new TreeSet<>();
            // getChildren(false) gives the plots directly inside the container; each must be 5x5,
            // owned by the plot user and carry the __plot__ snapshot.
            for (Claim plot : market.getChildren(false)) {
                names.add(plot.getFriendlyIdentifier());
                assertTrue(plot.isPlot() && plot.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID));
                assertEquals(5, plot.getLength());
                assertEquals(5, plot.getWidth());
                assertTrue(((GDClaim) plot).getSnapshots().containsKey("__plot__"));
            }
            // The TreeSet sorts the names, so this also proves there are exactly nine distinct
            // ones.
            assertEquals("[market_plot_001, market_plot_002, market_plot_003, market_plot_004, market_plot_005, "
                    + "market_plot_006, market_plot_007, market_plot_008, market_plot_009]", names.toString());
            // -6, 8 is in the first X column and third Z row, so numbering runs along Z first:
            // 001..003 in X -10..-6, 004..006 in X -3..1, 007..009 in X 4..8.
            assertEquals("market_plot_001", claimAt(-10, -10).getFriendlyIdentifier());
            assertEquals("market_plot_003", claimAt(-6, 8).getFriendlyIdentifier());
            assertEquals("market_plot_009", claimAt(8, 8).getFriendlyIdentifier());
            // X -5 falls in the two-block gap between plots at -10..-6 and -3..1, so the container
            // itself is found.
            assertSame(market, claimAt(-5, -10));
            start();
        }

        // Through the root command, centred on the X Z given, while standing in the wilderness.
        run("at 50 65 50");
        // Radius 4, 2 by 2 plots, spacing 1, centred on 100 100 rather than on where the player
        // stands.
        confirm("/gd plot create bazaar 4 2 1 100 100");
        assertEquals("bazaar_plot_001", claimAt(95, 95).getFriendlyIdentifier());
        assertEquals("bazaar_plot_004", claimAt(103, 103).getFriendlyIdentifier());
        // 106 106 is covered by the new admin claim, not by a plot.
        assertTrue(claimAt(106, 106).isAdminClaim());
    }

    @Test
    void createPlotRefusals() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // The same name is refused from another spot, so the check goes by name, not by where the
        // player stands.
        assertTrue(run("at 50 65 50", "/claimcreateplot market 5 3 2").contains("The name plot:market is already used."));
        // Each of these is refused as malformed: radius 0, a lone X with no Z, a non-numeric X,
        // and one argument too many after X Z.
        assertTrue(run("/claimcreateplot lane 0 3 2").contains("Invalid command input."));
        assertTrue(run("/claimcreateplot lane 5 3 2 10").contains("Invalid command input."));
        assertTrue(run("/claimcreateplot lane 5 3 2 ten 20").contains("Invalid command input."));
        assertTrue(run("/claimcreateplot lane 5 3 2 200 200 5").contains("Invalid command input."));
        // Back inside the market grid, where a new grid would overlap the existing claim.
        assertTrue(run("at 0 65 0", "/claimcreateplot lane 5 3 2").contains("This land is already claimed."));
        // Far from other claims, only the radius limit of 256 fails.
        assertTrue(run("at 500 65 500", "/claimcreateplot lane 300 1 1").contains("The plot radius cannot be more than 256."));
        // None of the refused commands left a claim behind: the world still lists one.
        assertEquals(1, RalroLixPlugin.getInstance().dataStore.getClaimWorldManager(steve().getWorld().getUID()).getWorldClaims().size());
    }

    @Test
    void mergeWithThePlotNorthAfterConfirm() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // 0, 0 is the centre plot 005, X and Z -3..1; Steve manages it but the plot user still
        // owns it.
        final GDClaim plot = claimAt(0, 0);
        plot.addUserTrust(steve().getUniqueId(), TrustTypes.MANAGER);
        giveSteveInitialBlocks(100);

        // Facing north, toward lower Z, where plot 004 lies at Z -10..-6.
        run("at 0 65 0 north");
        final String output = confirm("/claimplotmerge");
        assertTrue(output.contains("The highlighted plots will be merged into this claim."), output);
        // All 100 of Steve's initial blocks are still reported left after the resize.
        assertTrue(output.contains("Claim resized. Claim blocks left: 100."), output);
        // The absorbed plot's area now resolves to the same claim object, and the container keeps
        // 8 of its 9 children.
        assertSame(plot, claimAt(0, -10));
        assertEquals(8, plot.getParent().getChildren(false).size());
        // Z grows from -3..1 to -10..1 while X stays -3..1; the merged and merged-north attributes
        // record the join.
        assertEquals(-10, plot.getLesserBoundaryCorner().getZ());
        assertEquals(1, plot.getGreaterBoundaryCorner().getZ());
        assertEquals(-3, plot.getLesserBoundaryCorner().getX());
        assertEquals(1, plot.getGreaterBoundaryCorner().getX());
        assertTrue(plot.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED) && plot.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_NORTH));
    }

    @Test
    void mergeAMergedPlotSouthThenNorth() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // Plot 002, X -10..-6 and Z -3..1.
        final GDClaim plot = claimAt(-8, 0);
        plot.addUserTrust(steve().getUniqueId(), TrustTypes.MANAGER);
        giveSteveInitialBlocks(100);

        // East takes in plot 005 (8 children left), then south takes the two plots at Z 4..8 and
        // north the two at Z -10..-6, each merge covering the whole edge of the grown claim.
        run("at -8 65 0 east");
        confirm("/claimplotmerge");
        run("at -8 65 0 south");
        assertTrue(confirm("/claimplotmerge").contains("Claim resized."), this.out.toString());
        run("at -8 65 0 north");
        assertTrue(confirm("/claimplotmerge").contains("Claim resized."), this.out.toString());
        // The whole 3 by 3 grid but its east column: plots 001 to 006 in one claim.
        assertEquals(-10, plot.getLesserBoundaryCorner().getX());
        assertEquals(-10, plot.getLesserBoundaryCorner().getZ());
        assertEquals(1, plot.getGreaterBoundaryCorner().getX());
        assertEquals(8, plot.getGreaterBoundaryCorner().getZ());
        // The merged claim plus the east column's three plots make 4 children: 9 - 1 - 2 - 2.
        assertEquals(4, plot.getParent().getChildren(false).size());
    }

    @Test
    void abandonAMergedPlotLeavesTheRecreatedVacantPlots() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // Plot 009, X and Z 4..8, is handed to Steve, who merges it north over plot 008 so it
        // spans Z -3..8.
        final GDClaim plot = claimAt(6, 6);
        plot.transferOwner(steve().getUniqueId());
        giveSteveInitialBlocks(100);
        run("at 6 65 6 north");
        confirm("/claimplotmerge");
        assertEquals(-3, plot.getLesserBoundaryCorner().getZ());

        // Slot 2 answers the menu that abandon opens; the merged claim still carries plot 009's
        // name.
        assertTrue(run("/gd abandon claim", "slot 2").contains("Abandoned market_plot_009."), this.out.toString());
        // After a restart the container again holds 9 children, each 5 wide and owned by the plot
        // user, so the merged claim was split back into two vacant plots and both were saved.
        start();
        final Set<Claim> plots = claimAt(-12, -12).getChildren(false);
        assertEquals(9, plots.size());
        for (Claim vacant : plots) {
            assertEquals(RalroLixPlugin.PLOT_USER_UUID, vacant.getOwnerUniqueId());
            assertEquals(5, vacant.getWidth());
        }
    }

    /**
     * "market 5 3 7" gives plots at X and Z -15..-11, -3..1 and 9..13. Plot 008 merged north is
     * abandoned from its north half: the two plots come back where they were, 7 apart.
     */
    @Test
    void abandonAMergedPlotOfAWideSpacedGridFromItsFarEnd() {
        start();
        confirm("/claimcreateplot market 5 3 7");
        // 11, -1 lies in plot 008, X 9..13 and Z -3..1; merging north takes in plot 007 at Z
        // -15..-11.
        final GDClaim plot = claimAt(11, -1);
        plot.transferOwner(steve().getUniqueId());
        giveSteveInitialBlocks(100);
        run("at 11 65 -1 north");
        confirm("/claimplotmerge");
        assertEquals(-15, plot.getLesserBoundaryCorner().getZ());

        // Standing in the absorbed north half, so abandon acts on the merged claim from its far
        // end.
        run("at 11 65 -13");
        final String abandoned = run("/gd abandon claim", "slot 2");
        assertFalse(abandoned.contains("overlap"), abandoned);
        // -17, -17 is in the admin claim's margin, and 9 children means both plots came back.
        assertEquals(9, claimAt(-17, -17).getChildren(false).size());
        // The north plot starts at Z -15 and the south one keeps Z -3..1, leaving the 7-block gap
        // -10..-4 between them.
        assertEquals(-15, claimAt(11, -13).getLesserBoundaryCorner().getZ());
        assertEquals(-3, claimAt(11, -1).getLesserBoundaryCorner().getZ());
        assertEquals(1, claimAt(11, -1).getGreaterBoundaryCorner().getZ());
    }

    @Test
    void mergeNeedsTrustAndANeighbourAndChargesInEconomyMode() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // Alex has no trust on plot 005 and is refused.
        assertTrue(run("as Alex", "at 0 65 0 east", "/claimplotmerge").contains("You need manager trust"));
        run("as Steve");
        // Steve manages plots 001 and 005; plot 001 sits on the grid's northmost row, so nothing
        // lies north of it.
        claimAt(-8, -8).addUserTrust(steve().getUniqueId(), TrustTypes.MANAGER);
        claimAt(0, 0).addUserTrust(steve().getUniqueId(), TrustTypes.MANAGER);
        assertTrue(run("at -8 65 -8 north", "/claimplotmerge").contains("There is no plot to merge with in that direction."));

        RalroLixPlugin.getGlobalConfig().getData().economy.economyMode = true;
        // With economy mode on, the merge is priced in money, and 10 is below the 25.00 asked, so
        // it stops here.
        assertTrue(run("money 10", "at 0 65 0 east", "/gd plot merge").contains("This costs 25.00, but your balance is 10.00."));
        run("money 1000");
        // Nothing is taken for a merge that is not confirmed, nor for a stale confirmation whose
        // plot is gone by then.
        final String stale = run("/gd plot merge");
        assertEquals(1000.0, this.server.getEconomy().getBalance(steve()));
        final String merged = confirm("/gd plot merge");
        // The absorbed plot's 25 blocks at the default price of 1.
        assertTrue(merged.contains("Claim resized. Balance: 975.00."), merged);
        assertEquals(975.0, this.server.getEconomy().getBalance(steve()));
        // Plot 005 now spans X -3..8, 12 blocks.
        assertEquals(12, claimAt(0, 0).getLength());
        final Matcher link = LINK.matcher(stale);
        assertTrue(link.find(), stale);
        // Clicking the stale confirmation once plot 008 is gone leaves the balance at 975.
        run("link " + link.group(1));
        assertEquals(975.0, this.server.getEconomy().getBalance(steve()));
    }

    @Test
    void aRefusedMergeLeavesTheAbsorbedPlotInPlace() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // Alex is brought onto the server, then Steve is made the acting player again.
        run("as Alex", "as Steve");
        claimAt(-8, 0).addUserTrust(steve().getUniqueId(), TrustTypes.MANAGER);
        // Alex's plot lies between; the probe passes it and finds plot 008, but the resize over
        // Alex's plot is refused after plot 008 was deleted.
        claimAt(0, 0).transferOwner(Bukkit.getPlayer("Alex").getUniqueId());
        giveSteveInitialBlocks(100);
        run("at -8 65 0 east");
        // The loop below checks, before and after a restart, that plot 008 is back at X 4..8 with
        // its __plot__ snapshot and plot 002 still ends at X -6.
        assertTrue(confirm("/claimplotmerge").contains("overlap"), this.out.toString());
        for (int pass = 0; pass < 2; pass++) {
            final GDClaim plot = claimAt(6, 0);
            assertTrue(plot.isPlot(), plot.getFriendlyIdentifier());
            assertEquals("market_plot_008", plot.getFriendlyIdentifier());
            assertEquals(4, plot.getLesserBoundaryCorner().getX());
            assertEquals(8, plot.getGreaterBoundaryCorner().getX());
            assertTrue(plot.getSnapshots().containsKey("__plot__"));
            assertEquals(-6, claimAt(-8, 0).getGreaterBoundaryCorner().getX());
            start();
        }
    }

    @Test
    void abandonAMergedPlotWhoseSiblingsAreAllMergedKeepsIt() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        // Steve manages plot 002 and owns plot 001.
        claimAt(-8, 0).addUserTrust(steve().getUniqueId(), TrustTypes.MANAGER);
        claimAt(-8, -8).transferOwner(steve().getUniqueId());
        giveSteveInitialBlocks(1000);
        // Plots 002-003-005-006-008-009 become one merged plot, 001-004-007 another.
        for (String step : new String[] {"at -8 65 0 south", "at -8 65 0 east", "at -8 65 -8 east", "at -8 65 -8 east", "at -8 65 0 east"}) {
            run(step);
            assertTrue(confirm("/claimplotmerge").contains("Claim resized."), this.out.toString());
        }
        // Only the two merged claims remain as children.
        assertEquals(2, claimAt(-12, -12).getChildren(false).size());

        run("at -8 65 -8 east");
        // Abandons the claim built on plot 001, which spans X -10..8 at Z -10..-6.
        assertTrue(run("/gd abandon claim", "slot 2").contains("Abandoned market_plot_001."), this.out.toString());
        // X 6 lies in what was plot 007; the vacant plot found there still starts at X -10, so the
        // whole X -10..8 strip stays one plot owned by the plot user.
        final GDClaim plot = claimAt(6, -8);
        assertTrue(plot.isPlot() && plot.getOwnerUniqueId().equals(RalroLixPlugin.PLOT_USER_UUID));
        assertEquals(-10, plot.getLesserBoundaryCorner().getX());
    }

    /**
     * Abandons merged plots of a grid of plots 6 long (X) and 4 wide (Z), 2 apart, built in an
     * admin claim from 100 100 to 140 130: plots at X 102, 110, 118 and Z 102, 108, 114.
     */
    @Test
    void abandonMergedPlotsOfNonSquarePlotsRecreatesThemInPlace() {
        start();
        final World world = steve().getWorld();
        // Built directly through the API rather than /claimcreateplot, so the plots can have
        // unequal sides.
        final Claim lane = RalroLix.getRegistry().createBuilder(Claim.Builder.class).type(ClaimTypes.ADMIN).world(world.getUID())
                .bounds(new Vector3i(100, 0, 100), new Vector3i(140, 0, 130)).identifier("lane").build().getClaim();
        // x takes 102, 110, 118 and z takes 102, 108, 114; each plot spans x..x+5 by z..z+3,
        // leaving 2 blocks between plots both ways.
        for (int x = 102; x < 120; x += 8) {
            for (int z = 102; z < 120; z += 6) {
                RalroLix.getRegistry().createBuilder(Claim.Builder.class).type(ClaimTypes.PLOT).parent(lane)
                        .bounds(new Vector3i(x, 0, z), new Vector3i(x + 5, 0, z + 3)).build();
            }
        }
        // Steve owns the plot at X 110..115, Z 102..105 and the plot at X 102..107, Z 108..111.
        claimAt(112, 103).transferOwner(steve().getUniqueId());
        claimAt(104, 109).transferOwner(steve().getUniqueId());
        giveSteveInitialBlocks(1000);

        // East: X 110..123 holds two plots, not 14 / 4 = 3.
        run("at 112 65 103 east");
        // Merging east takes in the plot at X 118..123: 6 + 2 + 6 = 14 blocks.
        confirm("/claimplotmerge");
        assertEquals(123, claimAt(112, 103).getGreaterBoundaryCorner().getX());
        run("/gd abandon claim", "slot 2");
        assertEquals(9, lane.getChildren(false).size());
        // X 126 is past the recreated plots and inside the lane claim, so no third plot was made.
        assertSame(lane, claimAt(126, 103));
        // North: Z 102..111 holds plots at Z 108 and, a width and the spacing before, at Z 102.
        run("at 104 65 109 north");
        // Merging north takes in the plot at Z 102..105: 4 + 2 + 4 = 10 blocks, Z 102..111.
        confirm("/claimplotmerge");
        assertEquals(102, claimAt(104, 109).getLesserBoundaryCorner().getZ());
        run("/gd abandon claim", "slot 2");
        assertEquals(9, lane.getChildren(false).size());
        // 104, 105 lies in the northern plot, recreated at Z 102..105, 4 wide.
        final GDClaim north = claimAt(104, 105);
        assertTrue(north.isPlot(), this.out.toString());
        assertEquals(102, north.getLesserBoundaryCorner().getZ());
        assertEquals(105, north.getGreaterBoundaryCorner().getZ());
    }

    @Test
    void plotFindersForAPlayerInAndAroundTheGrid() {
        start();
        confirm("/claimcreateplot market 5 3 2");
        final PlotUtil plotUtil = PlotUtil.getInstance();
        final GDClaim market = claimAt(-12, -12);
        // A fresh plot counts as vacant; the admin container does not.
        assertTrue(plotUtil.isPlotVacant(claimAt(0, 0)));
        assertFalse(plotUtil.isPlotVacant(market));

        run("at 0 65 0 north");
        // Facing north from plot 005 finds plot 004 ahead, while the nearby search within 20
        // returns the plot Steve stands in.
        assertSame(claimAt(0, -8), plotUtil.findPlotFacing(steve()));
        assertSame(claimAt(0, 0), plotUtil.findNearbyPlot(steve(), 20, true));
        // From the admin claim's margin the plot ahead is found; from the wilderness the admin claim is in the way.
        run("at -12 65 0 east");
        assertSame(claimAt(-8, 0), plotUtil.findPlotFacing(steve()));
        // X -20 is outside the admin claim, which starts at X -13.
        run("at -20 65 0 east");
        assertNull(plotUtil.findPlotFacing(steve()));
        // From the wilderness the nearby search still reaches a plot of the market grid.
        assertSame(market, plotUtil.findNearbyPlot(steve(), 20, true).getParent());

        run("at -8 65 0 east");
        final World world = steve().getWorld();
        // A line from X -6 to 20 at Z 0 crosses plots 005 and 008 in that order; with the last
        // argument true only the first comes back.
        final List<Claim> row = plotUtil.findPlotsInDirection(steve(), new Location(world, -6, 65, 0), new Location(world, 20, 65, 0), false);
        assertEquals(List.of(claimAt(0, 0), claimAt(8, 0)), row);
        assertEquals(List.of(claimAt(0, 0)), plotUtil.findPlotsInDirection(steve(), new Location(world, -6, 65, 0), new Location(world, 20, 65, 0), true));
        run("at -12 65 0 east");
        // From the margin at X -12 the same query returns nothing.
        assertTrue(plotUtil.findPlotsInDirection(steve(), new Location(world, -6, 65, 0), new Location(world, 20, 65, 0), false).isEmpty());
    }
}
