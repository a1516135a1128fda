/*
 * Drives the claim info, claim list, player info and trust menus through console lines and checks
 * the printed menus and the stored claim data. Each case starts a server on a fresh temporary
 * folder with a chunk claim owned by the current player, and stops it afterwards. The helper run()
 * clears the shared output buffer before each batch, so a result holds only that batch's output.
 * Open menus and chat prompts stay in place between calls, so a later call can click slots in a
 * menu an earlier call opened. Claims made by createClaim are 6 by 6 columns, placed by x so they
 * do not overlap.
 */
package com.ralrolix.gui.inventory;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The claim info, claim list, player info and trust menus as a player uses them on the stand-in
 * server. Steve (an op) claims the chunk from 0 0 to 15 15; its info menu holds details (slot 0),
 * teleports, inherit, deny messages, raid, display name, id and notifications (slots 1 to 7).
 */
class ClaimInfoListPlayerTrustMenuTest {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /**
     * JUnit gives each case an empty folder, so claims and settings never carry over between
     * cases.
     */
    @TempDir
    File root;
    /**
     * Every line the server prints lands here; run() and lastLink() read it, and openPlayerMenu()
     * polls it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private CraftServer server;
    private Player steve;
    private GDClaim claim;
    private String info;

    @BeforeEach
    void start() {
        // Autoflush makes printed text reach the buffer as soon as the server writes it, before
        // run() reads the buffer.
        this.server = new CraftServer(this.root, new PrintStream(this.out, true, StandardCharsets.UTF_8));
        this.server.loadPlugin(getClass().getClassLoader());
        this.steve = this.server.getCurrentPlayer();
        // Switching to the second player and back leaves the first player current when the chunk
        // claim is created, so that player owns it.
        run("as Alex", "as Steve", "/gd claim create chunk");
        this.claim = RalroLixPlugin.getInstance().dataStore.getClaimAt(this.steve.getLocation());
        // Opening the info menu by UUID avoids depending on any name the claim may get later.
        this.info = "/gd claim info " + this.claim.getUniqueId();
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    @Test
    void claimInfoShowsTheClaimsDetailsWithTheOwnersExpiration() {
        // The empty context set stores the expiration option for the owner in every context.
        setOption(Options.EXPIRATION.getPermission(), "3", Set.of());
        String shown = run(this.info);
        // A chunk is 16 by 16 columns, so the area is 256; the corners are printed at y 65.
        assertTrue(shown.contains("Owner: Steve") && shown.contains("Type: BASIC 2D") && shown.contains("Area: 256 Blocks")
                && shown.contains("SW: (0, 65, 15) SE: (15, 65, 15)") && shown.contains("UUID: " + this.claim.getUniqueId()), shown);
        shown = run("as Alex", this.info);
        assertTrue(shown.contains("Owner: Steve") && shown.contains("Expiration: 02:23:"), shown);
        // An id that matches no claim gets an error message instead of a menu.
        assertTrue(run("/gd claim info nowhere").contains("No claim with id nowhere was found."));
    }

    @Test
    void teleportsToTheSpawnAndToACornerOnTheGround() {
        // A teleport lands on the block's centre, so the spawn at 5, 70, 6 is reached at 5.5, 70,
        // 6.5.
        this.claim.getInternalClaimData().setSpawnPos(new Vector3i(5, 70, 6));
        // The stone gives the corner at x 15, z 0 a ground block, so that teleport lands on top of
        // it at y 69, centred at 15.5 and 0.5.
        this.steve.getWorld().getBlockAt(15, 68, 0).setType(Material.STONE);
        run(this.info, "slot 1", "slot 0");
        assertEquals(new Location(this.steve.getWorld(), 5.5, 70, 6.5), this.steve.getLocation());
        assertTrue(run(this.info, "slot 1", "slot 4").contains("(inventory closed: Teleports)"));
        assertEquals(new Location(this.steve.getWorld(), 15.5, 69, 0.5), this.steve.getLocation());
    }

    @Test
    void togglesInheritDenyMessagesAndRaid() {
        // The parent claim has no parent, so the inherit toggle is refused.
        assertTrue(run(this.info, "slot 2").contains("Only child claims can inherit from their parent."));
        final GDClaim child = createClaim(this.claim, 2);
        run("/gd claim info " + child.getUniqueId(), "slot 2");
        assertTrue(child.getData().doesInheritParent());
        run(this.info, "slot 3");
        assertFalse(this.claim.getData().allowDenyMessages());
        // Only "slot 4" is sent here because the info menu from the previous call is still open.
        final String shown = run("slot 4");
        assertTrue(shown.contains("Status: On"), shown);
        assertTrue(GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Boolean.class), this.steve, Options.RAID, this.claim));
    }

    @Test
    void renamesTheClaimThroughPromptsThatRefuseReservedAndTakenNames() {
        createClaim(null, 40).setFriendlyIdentifier("barn");
        run(this.info, "slot 6");
        // Empty chat input prompts again instead of setting an id.
        assertTrue(run("say").contains("Type the new claim id in chat"));
        final String shown = run("say Barn");
        // "Barn" is refused because "barn" is taken with different case; the reply lists the claim
        // that holds the name.
        assertTrue(shown.contains("shown now.") && shown.contains("barn Steve (40, -64, 0) - (45, 319, 5)"), shown);
        assertTrue(run("say Home").contains("The claim id is now: Home"));
        run(this.info, "slot 5");
        // Clicking the last printed link ends the display name prompt, so the next chat line is
        // posted as normal chat.
        assertTrue(run("link " + lastLink(), "say Later").contains("<Steve> Later"));
        // The colour code is kept out of the plain text, so only "House" is read back.
        assertTrue(run(this.info, "slot 5", "say &aHouse").contains("The claim display name is now: House"));
        assertEquals("Home", this.claim.getFriendlyIdentifier());
        assertEquals("House", PLAIN.serialize(this.claim.getDisplayNameComponent().get()));

        // The reserved pattern is added at run time, so names such as "spawn2" are refused from
        // now on.
        RalroLixPlugin.getGlobalConfig().getData().claim.reservedClaimNames.add("spawn*");
        // The chunk at 80 is claimed by the second player, who stays current for the rename below.
        run("as Alex", "at 80 65 80", "/gd claim create chunk");
        final GDClaim shed = createClaim(null, 120);
        shed.transferOwner(this.server.getPlayerExact("Alex").getUniqueId());
        shed.setFriendlyIdentifier("shed");
        run("/gd claim info " + claimAt(80).getUniqueId(), "slot 6");
        // "shed" is held by another claim of the same owner, so the rename is refused.
        assertTrue(run("say shed").contains("That id is already used by a claim of Alex."));
        assertTrue(run("say spawn2").contains("That claim name is reserved."));
    }

    @Test
    void aNameMeansTheClaimTheMenuIsAboutWhoeverOwnsIt() {
        this.claim.setFriendlyIdentifier("Home");
        // A third player claims a second chunk, and then both claims carry the name "Home".
        run("as Bob", "at 80 65 80", "/gd claim create chunk");
        claimAt(80).setFriendlyIdentifier("Home");
        run(this.info, "slot 3");
        // The third player has no trust in the first claim, so the click leaves its deny messages
        // on.
        assertTrue(this.claim.getData().allowDenyMessages());
        // The name is resolved to the first player's claim, where the second player is a manager;
        // that claim is toggled, and the third player's claim is not.
        run("as Steve", "/gd trust player Alex manager Home", "as Alex", "/gd claim info Home", "slot 3");
        assertFalse(this.claim.getData().allowDenyMessages());
    }

    @Test
    void setsAndClearsGreetingFarewellAndTitles() {
        run(this.info, "slot 7", "slot 1", "say Hello", "slot 7", "slot 0", "say Bye");
        run("slot 7", "slot 2", "say Hi", "slot 7", "slot 3", "say Sub");
        // Clearing the enter title keeps the subtitle set through slot 3, so the message shows
        // only "Sub".
        assertTrue(run("slot 7", "slot 2", "say clear").contains("The claim enter title is now:  Sub"));
        run("slot 7", "slot 0", "say clear");
        assertEquals("Hello", PLAIN.serialize(this.claim.getData().getGreeting().get()));
        assertFalse(this.claim.getData().getFarewell().isPresent());
        // After the clear, the enter title is still present, but its title text is empty.
        assertEquals(Component.empty(), this.claim.getData().getEnterTitle().get().title());
    }

    @Test
    void claimListPagesThroughTheClaimsAndOpensInfoOrChildren() {
        createClaim(this.claim, 2);
        // In the list, shift-left on a claim opens its children, and a plain click opens its info
        // menu.
        String shown = run("/gd menu", "slot 1", "slot 3", "slot 0 shift-left");
        assertTrue(shown.contains("== Child Claims") && shown.contains("Type: SUBDIVISION"), shown);
        assertTrue(run("slot 0").contains("== Claim Info"));
        // With the chunk claim, this makes 19 top-level claims at x 20 to 360, 20 apart.
        for (int i = 1; i <= 18; i++) {
            createClaim(null, 20 * i);
        }
        shown = run("/gd menu", "slot 1", "slot 3");
        // Eighteen entries fill slots 0 to 17 on the first page.
        assertTrue(shown.contains("slot 17: ") && shown.contains("\"Current Page\" x1"), shown);
        shown = run("slot 23");
        // Slot 23 turns to page 2, which holds only the 19th claim, in slot 0.
        assertTrue(shown.contains("slot 0: ") && !shown.contains("slot 1: ") && shown.contains("\"Current Page\" x2"), shown);
    }

    @Test
    void playerInfoShowsTheFigures() throws InterruptedException {
        setOption(Options.INITIAL_BLOCKS.getPermission(), "100", Set.of());
        // The create limit is stored only for the basic claim type; the other types show no limit.
        setOption(Options.CREATE_LIMIT.getPermission(), "3", Set.of(new Context("gd_claim_default", "basic")));
        final String shown = openPlayerMenu();
        // Remaining blocks are the 100 initial blocks minus the 256 blocks of the chunk claim,
        // which gives -156.
        assertTrue(shown.contains("Claim limits: basic 3, subdivision ∞, town ∞") && shown.contains("Claims: 1 (256 blocks)")
                && shown.contains("Initial blocks: 100") && shown.contains("Remaining blocks: -156") && shown.contains("Total blocks: 100"), shown);
    }

    @Test
    void trustListsAddPlayersAndGroupsByPromptAndRemoveThem() throws InterruptedException {
        // The trust type "boss" is not a known type, so the command fails with the input echoed.
        assertTrue(run(this.info.replace("claim info", "trust player Alex boss")).contains("Invalid input: boss"));
        // Adding a group needs manager trust from the owner.
        assertTrue(run("as Alex", this.info.replace("claim info", "trust group default builder")).contains("You need manager trust from Steve"));
        run("as Steve");
        openPlayerMenu();
        // Names that match no player are refused with a message; a known name is added to the
        // list.
        String shown = run("slot 1", "slot 1", "slot 0", "slot 26", "say Nobody", "say Alex", "slot 0");
        assertTrue(shown.contains("Player Nobody was not found.") && shown.contains("\"Alex\""), shown);
        shown = run("slot 18", "slot 1", "slot 26", "say nogroup", "say default", "slot 1");
        assertTrue(shown.contains("Group nogroup was not found.") && shown.contains("\"default\""), shown);
        // Shift-right removes an entry; the two removals leave both builder lists empty.
        run("slot 0 shift-right", "slot 0", "slot 0 shift-right");
        assertTrue(this.claim.getUserTrustList(TrustTypes.BUILDER).isEmpty() && this.claim.getGroupTrustList(TrustTypes.BUILDER).isEmpty());
    }

    /** The player menu is built off the server thread; waits until it opens. */
    private String openPlayerMenu() throws InterruptedException {
        run("/gd menu", "slot 5");
        // Polls for up to 200 rounds of 10 ms, ticking the server each round; if the menu never
        // opens, it returns without failing.
        for (int i = 0; i < 200 && !this.out.toString(StandardCharsets.UTF_8).contains("== Player"); i++) {
            Thread.sleep(10);
            this.server.tick();
        }
        // The buffer is not cleared here, so the result also holds everything printed since the
        // last run().
        return this.out.toString(StandardCharsets.UTF_8);
    }

    private GDClaim createClaim(Claim parent, int x) {
        // A claim without a parent is basic, and a claim with one is a subdivision; both are owned
        // by the first player.
        return (GDClaim) RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                .type(parent == null ? ClaimTypes.BASIC : ClaimTypes.SUBDIVISION).parent(parent).world(this.steve.getWorld().getUID())
                .bounds(new Vector3i(x, 0, 0), new Vector3i(x + 5, 0, 5)).owner(this.steve.getUniqueId())
                .build().getClaim();
    }

    private GDClaim claimAt(int xz) {
        // Looks up the claim at y 65 with x and z both equal to the argument.
        return RalroLixPlugin.getInstance().dataStore.getClaimAt(new Location(this.steve.getWorld(), xz, 65, xz));
    }

    private void setOption(String option, String value, Set<Context> contexts) {
        // The option is stored on the first player's permission user, and it is kept persistently.
        RalroLixPlugin.getInstance().getPermissionProvider().setOptionValue(PermissionHolderCache.getInstance().getOrCreateUser(this.steve),
                option, value, contexts, PermissionDataType.PERSISTENT);
    }

    /** Runs the console lines and returns what they printed. */
    private String run(String... lines) {
        // Clearing first makes the returned text hold only the output of these lines.
        this.out.reset();
        for (String line : lines) {
            this.server.line(line);
        }
        return this.out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Returns the number of the last "[link N]" in the buffer, or 0 if none appears.
     */
    private int lastLink() {
        final Matcher matcher = Pattern.compile("\\[link (\\d+)]").matcher(this.out.toString(StandardCharsets.UTF_8));
        int link = 0;
        while (matcher.find()) {
            link = Integer.parseInt(matcher.group(1));
        }
        return link;
    }
}
