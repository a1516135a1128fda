package com.ralrolix.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.permission.Context;
import com.ralrolix.event.GDChangeClaimEvent;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.provider.PermissionProvider;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;
import com.ralrolix.storage.BaseStorage;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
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

    private static ClaimResult create(ClaimType type, Claim parent, int x1, int z1, int x2, int z2, String name, UUID owner) {
        final World world = Bukkit.getWorld("world");
        return RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                .bounds(new Vector3i(x1, 60, z1), new Vector3i(x2, 70, z2))
                .type(type).world(world.getUID()).parent(parent).identifier(name).owner(owner)
                .build();
    }

    private static GDClaim at(BaseStorage store, int x, int z) {
        return store.getClaimAt(new Location(Bukkit.getWorld("world"), x, 64, z));
    }

    @Test
    void plotGridIsFoundAgainAfterRestart() {
        BaseStorage store = start();
        final GDClaim market = (GDClaim) create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, "market", null).getClaim();
        final GDClaim plot = (GDClaim) create(ClaimTypes.PLOT, market, 2, 2, 6, 6, "market_plot_001", RalroLixPlugin.PLOT_USER_UUID).getClaim();
        market.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_CONTAINER);
        plot.addAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED);
        plot.createSnapshot("__plot__", false);
        market.createSnapshot("all", true);
        plot.getInternalClaimData().setGreeting(Component.text("hi"));
        plot.getInternalClaimData().setRequiresSave(true);
        final UUID steve = this.server.getCurrentPlayer().getUniqueId();
        store.getOrCreatePlayerData(plot.getWorldUniqueId(), steve).setBonusClaimBlocks(50);
        assertEquals(RalroLixPlugin.ADMIN_USER.getUniqueId(), market.getOwnerUniqueId());
        assertEquals(41 * 41, market.getClaimBlocks());
        assertEquals(384, market.getHeight());

        store = start();
        final GDClaim loadedMarket = store.getClaim(market.getUniqueId());
        final GDClaim loadedPlot = at(store, 3, 3);
        assertEquals(plot.getUniqueId(), loadedPlot.getUniqueId());
        assertSame(loadedMarket, loadedPlot.getParent());
        assertSame(loadedMarket, at(store, 20, 20));
        assertTrue(at(store, 100, 100).isWilderness());
        assertTrue(loadedMarket.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_CONTAINER));
        assertTrue(loadedPlot.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED));
        assertFalse(loadedPlot.hasAttribute(GDClaimAttributes.ATTRIBUTE_PLOT_MERGED_NORTH));
        assertEquals(Component.text("hi"), loadedPlot.getData().getGreeting().get());
        assertEquals(50, store.getOrCreatePlayerData(plot.getWorldUniqueId(), steve).getBonusClaimBlocks());
        assertEquals("market_plot_001", loadedPlot.getFriendlyIdentifier());
        assertEquals(plot.getUniqueId(), RalroLixPlugin.getClaimNameConfig().getData()
                .getClaimNameUniqueIdMap(RalroLixPlugin.PLOT_USER_UUID).get("market_plot_001"));
        assertEquals(plot.getUniqueId(), loadedPlot.getSnapshots().get("__plot__").getCreatorUniqueId());
        assertTrue(loadedMarket.getSnapshots().get("all").getChildrenSnapshots().containsKey(plot.getUniqueId()));
    }

    @Test
    void overlapsAreRefusedWithTheClaimInTheWay() {
        start();
        final Claim market = create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, "market", null).getClaim();
        final Claim plot = create(ClaimTypes.PLOT, market, 2, 2, 6, 6, null, RalroLixPlugin.PLOT_USER_UUID).getClaim();

        final ClaimResult sibling = create(ClaimTypes.PLOT, market, 6, 6, 9, 9, null, RalroLixPlugin.PLOT_USER_UUID);
        assertEquals(ClaimResultType.OVERLAPPING_CLAIM, sibling.getResultType());
        assertSame(plot, sibling.getClaim());
        assertSame(market, create(ClaimTypes.PLOT, market, 38, 38, 44, 44, null, RalroLixPlugin.PLOT_USER_UUID).getClaim());
        assertSame(market, create(ClaimTypes.ADMIN, null, 40, 40, 50, 50, null, null).getClaim());
        assertTrue(create(ClaimTypes.ADMIN, null, 41, 0, 50, 50, null, null).successful());
    }

    @Test
    void cuboidClaimsKeepTheirOwnHeight() {
        final BaseStorage store = start();
        final World world = Bukkit.getWorld("world");
        final ClaimResult low = RalroLix.getRegistry().createBuilder(Claim.Builder.class).type(ClaimTypes.ADMIN).world(world.getUID())
                .cuboid(true).bounds(new Vector3i(0, 0, 0), new Vector3i(9, 9, 9)).build();
        final ClaimResult high = RalroLix.getRegistry().createBuilder(Claim.Builder.class).type(ClaimTypes.ADMIN).world(world.getUID())
                .cuboid(true).bounds(new Vector3i(9, 19, 9), new Vector3i(0, 10, 0)).build();
        assertTrue(high.successful());
        assertEquals(10, high.getClaim().getHeight());
        assertSame(high.getClaim(), store.getClaimAt(new Location(world, 5, 15, 5)));
        assertSame(low.getClaim(), store.getClaimAt(new Location(world, 5, 5, 5)));
        assertEquals(ClaimResultType.OVERLAPPING_CLAIM, create(ClaimTypes.ADMIN, null, 5, 5, 20, 20, null, null).getResultType());
    }

    @Test
    void deletingAClaimRemovesItsChildrenFilesAndNames() throws Exception {
        BaseStorage store = start();
        final Claim market = create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, "market", null).getClaim();
        create(ClaimTypes.PLOT, market, 2, 2, 6, 6, "market_plot_001", RalroLixPlugin.PLOT_USER_UUID);

        assertTrue(store.deleteClaim(market, true).successful());
        assertTrue(at(store, 3, 3).isWilderness());
        assertEquals(ClaimResultType.CLAIM_NOT_FOUND, store.deleteClaim(market, true).getResultType());
        assertNull(RalroLixPlugin.getClaimNameConfig().getData().getClaimNameUniqueIdMap(RalroLixPlugin.PLOT_USER_UUID));
        try (var files = Files.list(this.root.toPath().resolve("plugins/RalroLix/worlds/world/claims"))) {
            assertEquals(0, files.count());
        }
    }

    @Test
    void deletingOnlyTheParentKeepsItsChildren() {
        BaseStorage store = start();
        final Claim market = create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, null, null).getClaim();
        final Claim plot = create(ClaimTypes.PLOT, market, 2, 2, 6, 6, null, RalroLixPlugin.PLOT_USER_UUID).getClaim();

        store.deleteClaim(market, false);
        store = start();
        assertNull(at(store, 3, 3).getParent());
        assertEquals(plot.getUniqueId(), at(store, 3, 3).getUniqueId());
    }

    @Test
    void snapshotPutsBackTheClaimsSavedPermissions() {
        start();
        final GDClaim market = (GDClaim) create(ClaimTypes.ADMIN, null, 0, 0, 40, 40, null, null).getClaim();
        final PermissionProvider provider = RalroLixPlugin.getInstance().getPermissionProvider();
        final GDPermissionHolder holder = RalroLixPlugin.GD_TRUST_BUILDER_HOLDER;
        final Set<Context> contexts = Set.of(market.getContext(), new Context("server", "lobby"));
        provider.setPermissionValue(holder, "ralrolix.flag.block-break", Tristate.FALSE, contexts, PermissionDataType.PERSISTENT);
        provider.setOptionValue(holder, "ralrolix.option.max-level", "100", contexts, PermissionDataType.TRANSIENT);
        market.createSnapshot("Backup", false);

        start();
        final GDClaim loaded = RalroLixPlugin.getInstance().dataStore.getClaim(market.getUniqueId());
        final PermissionProvider loadedProvider = RalroLixPlugin.getInstance().getPermissionProvider();
        assertNull(loadedProvider.getOptionValue(holder, "ralrolix.option.max-level", contexts, PermissionDataType.TRANSIENT));
        loadedProvider.setPermissionValue(holder, "ralrolix.flag.block-break", Tristate.TRUE, contexts, PermissionDataType.PERSISTENT);
        loadedProvider.setPermissionValue(holder, "ralrolix.flag.block-place", Tristate.FALSE, contexts, PermissionDataType.PERSISTENT);

        final ClaimSnapshot snapshot = loaded.getSnapshots().get("backup");
        assertTrue(snapshot.apply(loaded));
        assertEquals(Tristate.FALSE, loadedProvider.getPermissionValue(holder, "ralrolix.flag.block-break", contexts, PermissionDataType.PERSISTENT));
        assertEquals(Tristate.UNDEFINED, loadedProvider.getPermissionValue(holder, "ralrolix.flag.block-place", contexts, PermissionDataType.PERSISTENT));
    }

    @Test
    void listenersCanCancelAChange() {
        start();
        final GDClaim wilderness = at(RalroLixPlugin.getInstance().dataStore, 0, 0);
        RalroLix.getEventManager().register(GDChangeClaimEvent.Identifier.class, event -> {
            if (event.getIdentifier().equals("forbidden")) {
                event.cancelled(true);
                event.setMessage(Component.text("no"));
            }
        });
        final GDChangeClaimEvent.Identifier event = new GDChangeClaimEvent.Identifier(null, wilderness, "forbidden");
        RalroLix.getEventManager().post(event);
        assertTrue(event.cancelled());
        assertEquals(Component.text("no"), event.getMessage().get());
    }
}
