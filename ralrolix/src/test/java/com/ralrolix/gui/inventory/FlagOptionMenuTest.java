/*
 * Walks the flag and option menus from the main menu and checks the values they show and store.
 * The server's printed output is discarded, so each check renders the open inventory instead.
 * shows() sends console lines once and then ticks and re-renders until the expected text appears,
 * failing if it never does. newClaim() starts a server and claims the chunk under the current
 * player. Some cases stop and start the server on the same folder to prove that values persist.
 */
package com.ralrolix.gui.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.WeatherType;
import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The flag and option menus, walked from the main menu on the stand-in server.
 */
class FlagOptionMenuTest {

    @TempDir
    File root;
    private CraftServer server;

    private void start() {
        // Output is thrown away, so menu contents are read through render() instead.
        this.server = new CraftServer(this.root, new PrintStream(OutputStream.nullOutputStream()));
        this.server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /**
     * Runs the console lines, then waits until the open menu shows the text (menus are built off
     * the server thread) and returns it.
     */
    private String shows(String text, String... lines) throws InterruptedException {
        for (String line : lines) {
            this.server.line(line);
        }
        String shown = "";
        // Polls for up to 250 rounds of 20 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 250 && !shown.contains(text); i++) {
            Thread.sleep(20);
            this.server.tick();
            shown = this.server.render(this.server.getCurrentPlayer().getOpenInventory());
        }
        assertTrue(shown.contains(text), shown);
        return shown;
    }

    /**
     * From the main menu in a new claim: the Flags icon, the User group, then the tab.
     */
    private String flagTab(int tab, String text) throws InterruptedException {
        shows("Flags", "/gd menu");
        shows("User", "slot 3");
        shows("Public", "slot 1");
        return shows(text, "slot " + tab);
    }

    /**
     * From the main menu: the Options icon, the User group, the Public type; Maximum Level is in
     * slot 0, Minimum Level in 1, Player Weather in 2.
     */
    private String userOptions() throws InterruptedException {
        shows("Options", "/gd menu");
        shows("User", "slot 4");
        shows("Public", "slot 1");
        return shows("Player Weather", "slot 0");
    }

    private void newClaim() {
        start();
        this.server.line("/gd claim create chunk");
    }

    @Test
    void flagToggleIsStoredForTheClaimAndSurvivesRestart() throws Exception {
        newClaim();
        // Tab 0 starts undefined for a new claim; one click sets it to true.
        assertTrue(flagTab(0, "Block Break").contains("Block Break\" x1\n    | Status: undefined"));
        shows("Block Break\" x1\n    | Status: true", "slot 0");
        // Starting again on the same folder shows the toggle was saved; the next click turns true
        // into false.
        this.server.stop();
        start();
        flagTab(0, "Block Break\" x1\n    | Status: true");
        shows("Block Break\" x1\n    | Status: false", "slot 0");
    }

    @Test
    void debugRecordsTheChecksMadeInTheClaimAndPastesThemToAFile() throws Exception {
        newClaim();
        // Recording starts before the menu opens, so the checks the flag tab makes are captured.
        this.server.line("/gd debug record claim");
        flagTab(0, "Block Break");
        this.server.line("/gd debug paste");
        final UUID claim = RalroLixPlugin.getInstance().dataStore.getClaimAt(this.server.getCurrentPlayer().getLocation()).getUniqueId();
        // The paste writes its report into the debug folder; the first file found there is read.
        try (var files = Files.list(this.root.toPath().resolve("plugins/RalroLix/debug"))) {
            final String text = Files.readString(files.findFirst().orElseThrow());
            assertTrue(text.startsWith("Permission checks in claim " + claim) && text.contains(" | ralrolix.flag.block-break | UNDEFINED"), text);
        }
    }

    @Test
    void eachTabShowsItsDefinitions() throws Exception {
        newClaim();
        // Tab 1 holds the owner definitions, which leave out entering the claim and teleporting.
        final String owner = flagTab(1, "Block Break");
        assertFalse(owner.contains("Enter Claim") || owner.contains("Teleport"), owner);
        // Slot 18 goes back to the group menu, and slot 2 there opens the accessor tab.
        shows("Select a Flag Group", "slot 18");
        final String accessor = shows("Teleport", "slot 2");
        assertTrue(accessor.contains("Block Break\" x1\n    | Status: false") && accessor.contains("Use Buttons\" x1\n    | Status: true"), accessor);
    }

    @Test
    void ownerTabOfAnAdminClaimIsSharedByTheAdmins() throws Exception {
        start();
        // The admin claim from -20 to 20 has no owner and covers the spot where the player stands.
        RalroLix.getRegistry().createBuilder(Claim.Builder.class).bounds(new Vector3i(-20, 0, -20), new Vector3i(20, 0, 20))
                .type(ClaimTypes.ADMIN).world(Bukkit.getWorld("world").getUID()).build();
        flagTab(1, "Block Break\" x1\n    | Status: true");
        shows("Block Break\" x1\n    | Status: false", "slot 0");
        // Once the second player is an op, their owner tab shows the value the first admin set.
        this.server.line("op Alex");
        this.server.line("as Alex");
        flagTab(1, "Block Break\" x1\n    | Status: false");
    }

    @Test
    void childShowsTheValueOfALaterParentWhenTheNearestParentHasNone() throws Exception {
        newClaim();
        // At 14, 14 the player stands in the chunk claim but outside both subdivisions made below.
        this.server.line("at 14 65 14");
        flagTab(0, "Block Break\" x1\n    | Status: undefined");
        shows("Block Break\" x1\n    | Status: true", "slot 0");
        Claim parent = RalroLixPlugin.getInstance().dataStore.getClaimAt(this.server.getCurrentPlayer().getLocation());
        // Makes two nested subdivisions, 0 to 9 and 0 to 4; each inherits from its parent, and the
        // next one is built inside it.
        for (int size : new int[] {9, 4}) {
            parent = RalroLix.getRegistry().createBuilder(Claim.Builder.class).bounds(new Vector3i(0, 0, 0), new Vector3i(size, 0, size))
                    .type(ClaimTypes.SUBDIVISION).parent(parent).owner(this.server.getCurrentPlayer().getUniqueId()).build().getClaim();
            ((GDClaim) parent).getInternalClaimData().setInheritParent(true);
        }
        // Closing the menu makes the next flagTab start from a fresh main menu.
        this.server.line("close");
        this.server.line("at 1 65 1");
        flagTab(0, "Block Break\" x1\n    | Status: true");
    }

    @Test
    void withOnePresetAndNoUsableGroupTheGroupMenuOpensEmpty() throws Exception {
        newClaim();
        // Denying both definition nodes leaves no group the player may use.
        this.server.line("perm ralrolix.user.definition.flag.minecraft.user false");
        this.server.line("perm ralrolix.admin.definition.flag.minecraft.admin false");
        shows("Flags", "/gd menu");
        final String groups = shows("Select a Flag Group", "slot 3");
        assertFalse(groups.contains("User") || groups.contains("Public"), groups);
    }

    @Test
    void doubleOptionIsStoredWithAPointUnderACommaLocale() throws Exception {
        final Locale locale = Locale.getDefault();
        // German formatting uses a comma; the menu must still store and show a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            newClaim();
            shows("Options", "/gd menu");
            shows("Admin", "slot 4");
            shows("Public", "slot 0");
            shows("Tax Rate\" x1\n    | Status: 0.0", "slot 0");
            // Each right click raises the tax rate by 0.1.
            shows("Tax Rate\" x1\n    | Status: 0.1", "slot 2 right");
            shows("Tax Rate\" x1\n    | Status: 0.2", "slot 2 right");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void playerWeatherCyclesAndIsApplied() throws Exception {
        newClaim();
        userOptions();
        // Each click moves the weather to the next value, and the value is applied to the player
        // straight away.
        shows("Status: clear", "slot 2");
        assertEquals(WeatherType.CLEAR, this.server.getCurrentPlayer().getPlayerWeather());
        shows("Status: downfall", "slot 2");
        assertEquals(WeatherType.DOWNFALL, this.server.getCurrentPlayer().getPlayerWeather());
        shows("Status: undefined", "slot 2");
        // Undefined removes the player's own weather, so the getter returns null.
        assertNull(this.server.getCurrentPlayer().getPlayerWeather());
    }

    @Test
    void numberGoesDownWithLeftAndUpWithRightClick() throws Exception {
        newClaim();
        userOptions();
        // Maximum level starts at 319, so a left click gives 318 and a right click raises it
        // again.
        shows("Status: 318", "slot 0 left");
        shows("Status: 317", "slot 0 left");
        shows("Status: 318", "slot 0 right");
    }

    @Test
    void typedNumberIsStoredAndShiftRightResetsIt() throws Exception {
        newClaim();
        userOptions();
        // Shift-left opens a chat prompt, and the next chat line is stored as the value.
        this.server.line("slot 1 shift-left");
        shows("Minimum Level\" x1\n    | Status: 12", "say 12");
        // Shift-right removes the stored value, and the default -64 shows again.
        shows("Minimum Level\" x1\n    | Status: -64", "slot 1 shift-right");
    }
}
