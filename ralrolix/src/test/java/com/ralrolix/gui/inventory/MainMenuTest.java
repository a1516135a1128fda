/*
 * Clicks through the main, claim, confirm and command menus and checks what they print and change.
 * run() clears the shared buffer, sends console lines and returns their output. Each case builds
 * its own server, and the second case restarts it after editing the menu config on disk.
 */
package com.ralrolix.gui.inventory;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.claim.GDClaim;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The main, claim and confirm menus as a player clicks them on the stand-in server.
 */
class MainMenuTest {

    @TempDir
    File root;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private CraftServer server;

    private String run(String... lines) {
        this.out.reset();
        for (String line : lines) {
            this.server.line(line);
        }
        // This reads with the platform charset, matching the PrintStream built without one.
        return this.out.toString();
    }

    private GDClaim claimAt(int x, int z) {
        return RalroLixPlugin.getInstance().dataStore.getClaimAt(new Location(this.server.getWorlds().get(0), x, 65, z));
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    @Test
    void menusOpenRefuseAndAbandonAndAPlotBecomesVacant() {
        this.server = new CraftServer(this.root, new PrintStream(this.out, true));
        this.server.loadPlugin(getClass().getClassLoader());
        assertTrue(run("/gd menu").contains("slot 2: COMMAND_BLOCK \"Command\""), this.out.toString());

        run("/gd claim create chunk");
        final String menus = run("/gd menu", "slot 1", "slot 0");
        assertTrue(menus.contains("== Claim (18 slots) =="), menus);
        assertTrue(menus.contains("== Confirm (9 slots) =="), menus);
        // Slot 2 of the confirm menu confirms the abandon, and the spot returns to wilderness.
        assertTrue(run("slot 2").contains("Abandoned"), this.out.toString());
        assertTrue(claimAt(0, 0).isWilderness());

        // Alex may not see Steve's claim once he lacks the info.others node.
        run("/gd claim create chunk", "as Alex", "perm ralrolix.user.claim.command.info.others false");
        final String refused = run("/gd menu");
        assertTrue(refused.contains("You need accessor trust from Steve"), refused);
        assertFalse(refused.contains("== Main Menu"), refused);
        run("as Steve");

        // The plot is created at 200, 200 and confirmed through the first printed link.
        run("at 200 65 200", "/claimcreateplot market 5 3 2", "link 1");
        final GDClaim plot = claimAt(200, 200);
        plot.transferOwner(this.server.getCurrentPlayer().getUniqueId());
        plot.setFriendlyIdentifier("mine");
        run("/gd abandon claim mine", "slot 2");
        // Abandoning a plot hands it back to the plot owner id and resets its name to the market's
        // pattern.
        assertEquals(RalroLixPlugin.PLOT_USER_UUID, plot.getOwnerUniqueId());
        assertTrue(plot.getFriendlyIdentifier().startsWith("market_plot_"), plot.getFriendlyIdentifier());
    }

    @Test
    void commandMenuShowsPermissionsToOpsAndTakesRowsAndIconDetailsFromGuiConf() throws IOException {
        this.server = new CraftServer(this.root, new PrintStream(this.out, true));
        this.server.loadPlugin(getClass().getClassLoader());
        assertTrue(run("/gd menu", "slot 2").contains("| Permission: ralrolix.user.claim.plot.merge"), this.out.toString());
        // Non-ops see the command list without permission lines.
        assertFalse(run("as Alex", "/gd menu", "slot 2").contains("| Permission:"), this.out.toString());
        this.server.stop();

        final Path guiConf = this.root.toPath().resolve("plugins/RalroLix/gui.conf");
        // Setting the command menu to 4 rows gives 4 times 9, or 36 slots. In the regex, [^}]*
        // keeps the match inside one braced entry; "$13" is group 1 followed by a literal 3,
        // because the pattern has only one group.
        Files.writeString(guiConf, Files.readString(guiConf).replace("command=3", "command=4")
                .replaceFirst("enchanted=false([^}]*command_block[^}]*quantity=)1", "enchanted=true$13"));
        this.server = new CraftServer(this.root, new PrintStream(this.out, true));
        this.server.loadPlugin(getClass().getClassLoader());
        // The icon count shows the quantity 3 written into the config above.
        assertTrue(run("/gd menu").contains("slot 2: COMMAND_BLOCK \"Command\" x3"), this.out.toString());
        assertFalse(this.server.getCurrentPlayer().getOpenInventory().getTopInventory().getItem(2).getItemMeta().getEnchants().isEmpty());
        assertTrue(run("slot 2").contains("== Command (36 slots) =="), this.out.toString());
    }
}
