/*
 * Exercises the claim group and snapshot menus by opening them for a player's home claim, clicking
 * slots, typing chat answers and following confirmation links through console lines. A server is
 * started before each test on its temporary folder and stopped after it; restart reuses that
 * folder, so assertions after it check what was saved. All output goes to one buffer that run
 * empties first, and lastLink reads the newest [link N] from it. Groups and snapshots are read
 * back through BaseStorage's static maps, the player's data and the files under
 * plugins/RalroLix/snapshots.
 */
package com.ralrolix.gui.inventory;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimGroupTypes;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.permission.Context;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.provider.PermissionProvider;
import com.ralrolix.storage.BaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The claim group and snapshot menus, driven through the stand-in server as a player would.
 */
class ClaimGroupSnapshotMenuTest {

    /**
     * A flag and an option written in the claim's context before a snapshot and checked after a
     * restore.
     */
    private static final String PERMISSION = "ralrolix.flag.block-break";
    private static final String OPTION = "ralrolix.max-level";

    @TempDir
    File root;
    /**
     * Shared by every server in a test, including those started by restart, so each start prints
     * into the same buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private CraftServer server;
    private Player player;
    private GDPlayerData playerData;
    private GDClaim claim;

    @BeforeEach
    void start() {
        // The PrintStream flushes on each println and uses the platform charset, which run also
        // uses when decoding.
        this.server = new CraftServer(this.root, new PrintStream(this.out, true));
        this.server.loadPlugin(getClass().getClassLoader());
        // The player that the console lines act as.
        this.player = this.server.getCurrentPlayer();
        this.playerData = PermissionHolderCache.getInstance().getOrCreateUser(this.player).getInternalPlayerData();
        // Basic claim home, X 0..5 and Z 0..5, owned by the player.
        this.claim = createClaim("home", null, 0);
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    @Test
    void createsAdminAndPlayerGroupsThroughThePromptAndRefusesTakenNames() {
        openGroupMenu();
        // Slot 0 opens the admin groups, slot 17 starts a new group and say answers the name
        // prompt, so Town is made and a second Town refused.
        String shown = run("slot 0", "slot 17", "say Town", "slot 17", "say Town");
        assertTrue(shown.contains("A claim group named Town already exists."), shown);
        // After the refusal the prompt is still waiting, so this answer creates Farm.
        assertTrue(run("say Farm").contains("\"Farm\""));
        openGroupMenu();
        // Slot 1 opens the player's own groups, where Town is accepted once despite the admin
        // group of that name and refused the second time.
        shown = run("slot 1", "slot 17", "say Town", "slot 17", "say Town");
        assertTrue(shown.contains("\"Town\"") && shown.contains("A claim group named Town already exists."), shown);

        restart();
        // Admin groups Farm and Town and the user group Town all come back after the restart.
        assertEquals(Set.of("Farm", "Town"), BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.keySet());
        assertEquals(ClaimGroupTypes.USER, this.playerData.getClaimGroupsByName().get("Town").getType());
    }

    @Test
    void listsTheClaimsOfAGroup() {
        joinGroup();
        openGroupMenu();
        // Shift-left on the Town entry lists its claims: home and its child are in the group, away
        // is not.
        final String shown = run("slot 0", "slot 0 shift-left");
        assertTrue(shown.contains("== Claims") && shown.contains("ID: home") && !shown.contains("ID: away"), shown);
    }

    @Test
    void opensTheAdminGroupListWithoutAListingIcon() {
        joinGroup();
        // With the listing icon removed from the claimgroup icon map, the admin list still opens
        // and shows its add entry.
        this.playerData.getInventoryGui().getConfig().getIconMap("claimgroup").remove("listing");
        openGroupMenu();
        assertTrue(run("slot 0").contains("\"Click to Add\""));
    }

    @Test
    void deletesAGroupAfterConfirm() {
        joinGroup();
        openGroupMenu();
        // Town holds home and shed, hence 2 claims; the deletion runs only once the printed link
        // is clicked.
        assertTrue(run("slot 0", "slot 0 shift-right").contains("Delete claim group Town? It holds 2 claims."));
        assertTrue(run("link " + lastLink()).contains("Claim group Town was deleted."));
        assertTrue(BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.isEmpty());
        // Deleting the group also clears it from the claim.
        assertNull(this.claim.getClaimGroup());

        restart();
        // Still empty after the restart, so the deletion reached storage.
        assertTrue(BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.isEmpty());
    }

    @Test
    void listsClaimAdminUserAndPublicSnapshots() {
        // One snapshot in each place: on the claim, in admin group plots, in the player's group
        // mine and in public group shared.
        this.claim.createSnapshot("before", false);
        addSnapshot(BaseStorage.ADMIN_SNAPSHOTS, "plots", "blank");
        addSnapshot(this.playerData.getClaimSnapshots(), "mine", "one");
        addSnapshot(BaseStorage.PUBLIC_SNAPSHOTS, "shared", "two");
        openSnapshotMenu();
        // Slot 2 lists the claim's own snapshots; slot 9 goes back, slot 0 then opens the admin
        // groups and slot 0 again the plots group; slots 1 and 3 lead to the user and public
        // groups.
        assertTrue(run("slot 2").contains("\"before\""));
        assertTrue(run("slot 9", "slot 0").contains("\"plots\""));
        assertTrue(run("slot 0").contains("\"blank\""));
        assertTrue(run("slot 9", "slot 9", "slot 1", "slot 0").contains("\"one\""));
        assertTrue(run("slot 9", "slot 9", "slot 3", "slot 0").contains("\"two\""));
    }

    @Test
    void restoresASnapshotAfterConfirm() {
        final PermissionProvider provider = RalroLixPlugin.getInstance().getPermissionProvider();
        final Set<Context> contexts = Set.of(this.claim.getContext());
        // The display name and spawn stay as set and are checked only after the restart; the
        // greeting, flag and option are removed after the snapshot so the restore has to bring
        // them back.
        this.claim.getInternalClaimData().setGreeting(Component.text("Welcome"));
        this.claim.getInternalClaimData().setDisplayName(Component.text("Home"));
        this.claim.getInternalClaimData().setSpawnPos(new Vector3i(2, 64, 3));
        provider.setPermissionValue(RalroLixPlugin.DEFAULT_HOLDER, PERMISSION, Tristate.FALSE, contexts, PermissionProvider.PermissionDataType.PERSISTENT);
        provider.setOptionValue(RalroLixPlugin.DEFAULT_HOLDER, OPTION, "90", contexts, PermissionProvider.PermissionDataType.PERSISTENT);
        this.claim.createSnapshot("before", false);
        this.claim.getInternalClaimData().setGreeting(null);
        this.claim.getInternalClaimData().save();
        provider.clearPermissions(this.claim);
        provider.clearOptions(this.claim);

        openSnapshotMenu();
        // Slot 2 lists the claim snapshots, slot 0 picks before, and the printed link confirms.
        assertTrue(run("slot 2", "slot 0").contains("Restore this snapshot?"));
        assertTrue(run("link " + lastLink()).contains("Snapshot before was restored."));
        assertEquals(Tristate.FALSE, provider.getPermissionValue(RalroLixPlugin.DEFAULT_HOLDER, PERMISSION, contexts, PermissionProvider.PermissionDataType.PERSISTENT));
        assertEquals("90", provider.getOptionValue(RalroLixPlugin.DEFAULT_HOLDER, OPTION, contexts, PermissionProvider.PermissionDataType.PERSISTENT));

        restart();
        // Fetched by unique id from the new server, so these values were saved after the restore.
        final GDClaim restored = (GDClaim) RalroLix.getCore().getClaim(this.claim.getUniqueId());
        assertEquals(Component.text("Welcome"), restored.getData().getGreeting().orElse(null));
        assertEquals(Component.text("Home"), restored.getData().getDisplayNameComponent().orElse(null));
        assertEquals(new Vector3i(2, 64, 3), restored.getData().getSpawnPos());
    }

    @Test
    void appliesChildSnapshotsToTheirOwnClaims() {
        // shed is a subdivision of home at the same corner.
        final GDClaim shed = createClaim("shed", this.claim, 0);
        shed.getInternalClaimData().setGreeting(Component.text("Shed"));
        // true takes child snapshots too, keyed by each child's unique id.
        final ClaimSnapshot snapshot = this.claim.createSnapshot("before", true);
        shed.getInternalClaimData().setGreeting(null);
        // Applying the parent snapshot also resets the child's greeting.
        assertTrue(snapshot.applyToCreator());
        assertEquals(Component.text("Shed"), shed.getData().getGreeting().orElse(null));

        shed.getInternalClaimData().setGreeting(null);
        // The child's own snapshot can also be applied on its own.
        assertTrue(snapshot.getChildrenSnapshots().get(shed.getUniqueId()).applyToCreator());
        assertEquals(Component.text("Shed"), shed.getData().getGreeting().orElse(null));
    }

    @Test
    void deletesAdminAndUserSnapshotsAfterConfirm() throws Exception {
        addSnapshot(BaseStorage.ADMIN_SNAPSHOTS, "plots", "blank");
        addSnapshot(this.playerData.getClaimSnapshots(), "mine", "one");
        openSnapshotMenu();
        // Opens the admin groups, then the plots group, then asks to delete blank with
        // shift-right.
        assertTrue(run("slot 0", "slot 0", "slot 0 shift-right").contains("Delete the ADMIN snapshot blank?"));
        assertTrue(run("link " + lastLink()).contains("Snapshot blank was deleted."));
        // Back twice to the top, then the user groups, the mine group and shift-right on one.
        run("slot 9", "slot 9", "slot 1", "slot 0", "slot 0 shift-right");
        assertTrue(run("link " + lastLink()).contains("Snapshot one was deleted."));
        // The group entries remain in the maps but hold no snapshots.
        assertTrue(BaseStorage.ADMIN_SNAPSHOTS.get("plots").isEmpty() && this.playerData.getClaimSnapshots().get("mine").isEmpty());
        // The emptied admin menu still opens and prints its Back pane at slot 9.
        assertTrue(run("slot 9", "slot 0").contains("slot 9: RED_STAINED_GLASS_PANE \"Back\""));

        // Each deletion also reaches the snapshot files: admin.conf and a per-player file named by
        // unique id.
        final Path snapshots = this.root.toPath().resolve("plugins/RalroLix/snapshots");
        assertFalse(Files.readString(snapshots.resolve("admin.conf")).contains("blank"));
        assertFalse(Files.readString(snapshots.resolve("users/" + this.player.getUniqueId() + ".conf")).contains("one"));
    }

    /**
     * Without a parent the claim is BASIC, with one it is a SUBDIVISION; each spans x..x+5 and
     * 0..5, 6 blocks a side, and is owned by the player.
     */
    private GDClaim createClaim(String name, Claim parent, int x) {
        return (GDClaim) RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                .type(parent == null ? ClaimTypes.BASIC : ClaimTypes.SUBDIVISION).parent(parent).world(this.player.getWorld().getUID())
                .bounds(new Vector3i(x, 0, 0), new Vector3i(x + 5, 0, 5)).owner(this.player.getUniqueId()).identifier(name)
                .build().getClaim();
    }

    /**
     * Admin group Town holds the menu's claim and its child; another claim stays out.
     */
    private void joinGroup() {
        // The player is a member of the admin group Town, and home plus its child shed are put in
        // it; away at X 50 is left outside.
        ClaimGroup.builder().name("Town").type(ClaimGroupTypes.ADMIN).user(this.player.getUniqueId()).build();
        this.claim.getInternalClaimData().setClaimGroup("Town");
        createClaim("shed", this.claim, 0).getInternalClaimData().setClaimGroup("Town");
        createClaim("away", null, 50);
    }

    private void addSnapshot(Map<String, Map<String, ClaimSnapshot>> store, String group, String name) {
        // The group map is made as a TreeMap on first use; each entry snapshots the home claim
        // without children under the given name.
        store.computeIfAbsent(group, key -> new TreeMap<>()).put(name, ClaimSnapshot.builder().from(this.claim, false).name(name).build());
    }

    private void openGroupMenu() {
        // Loads the menu for the home claim, then advances the server one tick before any slot is
        // clicked.
        this.playerData.getInventoryGui().INVENTORY_GUI_CLAIMGROUP.loadMenu(this.player, this.claim, this.playerData);
        this.server.tick();
    }

    private void openSnapshotMenu() {
        this.playerData.getInventoryGui().INVENTORY_GUI_CLAIMSNAPSHOT.loadMenu(this.player, this.claim, this.playerData);
        this.server.tick();
    }

    /**
     * Stops the server and starts it again on the same data folder.
     */
    private void restart() {
        this.server.stop();
        start();
    }

    /**
     * Runs the console lines and returns what they printed.
     */
    private String run(String... lines) {
        // Emptied first so the result holds only the output of these lines.
        this.out.reset();
        for (String line : lines) {
            this.server.line(line);
        }
        return this.out.toString();
    }

    private int lastLink() {
        // Scans the buffer left by the latest run and keeps the last link number, or 0 when none
        // was printed.
        final Matcher matcher = Pattern.compile("\\[link (\\d+)]").matcher(this.out.toString());
        int link = 0;
        while (matcher.find()) {
            link = Integer.parseInt(matcher.group(1));
        }
        return link;
    }
}
