/*
 * Exercises claim creation and deletion against the plug-in's storage on a server started in a
 * temporary folder. One test checks which existing claim blocks an overlapping child or top-level
 * claim; the other checks that deleting a parent takes its child, its stored name and its claim
 * files with it. Both tests build claims through the API builder in the world named world.
 */
package com.ralrolix.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.storage.BaseStorage;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimStorageTest {

    @TempDir
    File root;
    private CraftServer server;

    /**
     * Stops any server already running before starting a new one in the same folder, and returns
     * the storage the new start loaded; console output is discarded.
     */
    private BaseStorage start() {
        if (this.server != null) {
            this.server.stop();
        }
        this.server = new CraftServer(this.root, new PrintStream(OutputStream.nullOutputStream()));
        this.server.loadPlugin(getClass().getClassLoader());
        return RalroLixPlugin.getInstance().dataStore;
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /**
     * Every claim spans y 60 to 70 in the world named world between the two x/z corners; the tests
     * pass null for name or owner where none is needed.
     */
    private static ClaimResult create(ClaimType type, Claim parent, int x1, int z1, int x2, int z2, String name, UUID owner) {
        final World world = Bukkit.getWorld("world");
        return RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                .bounds(new Vector3i(x1, 60, z1), new Vector3i(x2, 70, z2))
                .type(type).world(world.getUID()).parent(parent).identifier(name).owner(owner)
                .build();
    }

    private static GDClaim at(BaseStorage store, int x, int z) {
        // y 64 lies inside the 60 to 70 band of every claim these tests create.
        return store.getClaimAt(new Location(Bukkit.getWorld("world"), x, 64, z));
    }

    @Test
    void overlapsAreRefusedWithTheClaimInTheWay() {
        start();
        final Claim market = create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, "market", null).getClaim();
        final Claim plot = create(ClaimTypes.PLOT, market, 2, 2, 6, 6, null, RalroLixPlugin.PLOT_USER_UUID).getClaim();

        // The corners meet at (6,6), so bounds count both ends and this touch overlaps the first
        // plot, which comes back as the claim.
        final ClaimResult sibling = create(ClaimTypes.PLOT, market, 6, 6, 9, 9, null, RalroLixPlugin.PLOT_USER_UUID);
        assertEquals(ClaimResultType.OVERLAPPING_CLAIM, sibling.getResultType());
        assertSame(plot, sibling.getClaim());
        // A plot reaching past the parent's edge at 40 is refused with the parent as the claim.
        assertSame(market, create(ClaimTypes.PLOT, market, 38, 38, 44, 44, null, RalroLixPlugin.PLOT_USER_UUID).getClaim());
        assertSame(market, create(ClaimTypes.ADMIN, null, 40, 40, 50, 50, null, null).getClaim());
        // Unlike the claim from 40, which shares the corner (40,40) with market, this one starts
        // at x 41, shares no block and succeeds.
        assertTrue(create(ClaimTypes.ADMIN, null, 41, 0, 50, 50, null, null).successful());
    }

    @Test
    void deletingAClaimRemovesItsChildrenFilesAndNames() throws Exception {
        BaseStorage store = start();
        final Claim market = create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, "market", null).getClaim();
        create(ClaimTypes.PLOT, market, 2, 2, 6, 6, "market_plot_001", RalroLixPlugin.PLOT_USER_UUID);

        assertTrue(store.deleteClaim(market, true).successful());
        // The child plot at (3,3) went with its parent.
        assertTrue(at(store, 3, 3).isWilderness());
        assertEquals(ClaimResultType.CLAIM_NOT_FOUND, store.deleteClaim(market, true).getResultType());
        // Deleting the named plot also dropped the plot user's name map, so it reads as null.
        assertNull(RalroLixPlugin.getClaimNameConfig().getData().getClaimNameUniqueIdMap(RalroLixPlugin.PLOT_USER_UUID));
        try (var files = Files.list(this.root.toPath().resolve("plugins/RalroLix/worlds/world/claims"))) {
            assertEquals(0, files.count());
        }
    }
}
