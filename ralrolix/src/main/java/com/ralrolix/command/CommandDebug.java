/*
 * Records the permission checks made in one claim and writes them to a text file. The record
 * subcommand picks the claim the player stands in, clears old entries and turns on the plugin's
 * debug flag. The static record method, called from the checks, adds a line while that flag is on
 * and the claim matches. Paste turns the flag off and dumps the lines. All three share the static
 * state under the class lock.
 */
package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import org.bukkit.entity.Player;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@CommandAlias("%griefdefender")
@CommandPermission("ralrolix.admin.claim.command.debug")
public class CommandDebug extends BaseCommand {

    /**
     * Null until the first recording starts, so no claim matches before then.
     */
    private static UUID recordedClaimUniqueId;
    private static final List<String> RECORDS = new ArrayList<>();

    /**
     * Called by the permission checks; keeps those made in the recorded claim while recording.
     */
    public static synchronized void record(GDClaim claim, String subject, String permission, Object value) {
        // A null claim is skipped before its UUID is read.
        if (RalroLixPlugin.debugActive && claim != null && claim.getUniqueId().equals(recordedClaimUniqueId)) {
            RECORDS.add(Instant.now() + " | " + subject + " | " + permission + " | " + value);
        }
    }

    @Description("Records the permission checks made in the claim you stand in.")
    @Subcommand("debug record claim")
    public void record(Player player) {
        final GDClaim claim = RalroLixPlugin.getInstance().dataStore.getClaimAt(player.getLocation());
        // Clearing and setting the claim under the lock keeps a concurrent record call from adding
        // a line for the previous claim after the clear.
        synchronized (CommandDebug.class) {
            RECORDS.clear();
            recordedClaimUniqueId = claim.getUniqueId();
            RalroLixPlugin.debugActive = true;
        }
        RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("debug-record-start"));
    }

    @Description("Stops recording and writes the recorded permission checks to a file.")
    @Subcommand("debug paste")
    public void paste(Player player) throws IOException {
        final List<String> lines;
        synchronized (CommandDebug.class) {
            RalroLixPlugin.debugActive = false;
            lines = new ArrayList<>(RECORDS);
            // The header goes in front of the copy, not into RECORDS, and is the one line not
            // counted as a record: 12 records make 13 lines and an amount of 12.
            lines.add(0, "Permission checks in claim " + recordedClaimUniqueId + ": time | subject | permission | value");
            RECORDS.clear();
        }
        // The millisecond timestamp in the name keeps each paste in its own file under the config
        // folder's debug directory.
        final Path file = RalroLixPlugin.getInstance().getConfigPath().resolve("debug").resolve("debug-" + System.currentTimeMillis() + ".txt");
        Files.createDirectories(file.getParent());
        Files.write(file, lines);
        RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("debug-paste-success",
                ImmutableMap.of("amount", lines.size() - 1, "file", file.toString())));
    }
}
