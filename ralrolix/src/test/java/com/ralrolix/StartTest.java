/*
 * Starts the plug-in in a fresh temporary server folder and checks that the first start writes
 * global.conf with the default radius limit, its comment and the command aliases key, and that the
 * console stop command disables the plug-in. It then edits the radius in the file and restarts in
 * the same folder to check that the new value is read.
 */
package com.ralrolix;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @TempDir
    File root;

    private CraftServer start(ByteArrayOutputStream out) {
        // Console output goes into out, so the log can be searched after the run.
        final CraftServer server = new CraftServer(this.root, new PrintStream(out, true));
        server.loadPlugin(getClass().getClassLoader());
        return server;
    }

    @Test
    void startWritesGlobalConfigAndReadsEditsOnRestart() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        CraftServer server = start(out);
        final Path global = this.root.toPath().resolve("plugins/RalroLix/global.conf");
        final String written = Files.readString(global);
        assertTrue(written.contains("claim-create-radius-limit=256"), written);
        assertTrue(written.contains("# The largest child radius"), written);
        assertTrue(written.contains("root-command-aliases"), written);
        assertFalse(server.line("stop"));
        assertTrue(out.toString().contains("[Server] Disabled RalroLix"), out.toString());

        // Only the radius line changes; the rest of the written file is kept as is.
        Files.writeString(global, written.replace("claim-create-radius-limit=256", "claim-create-radius-limit=12"));
        server = start(out);
        assertEquals(12, RalroLixPlugin.getGlobalConfig().getData().claim.claimCreateRadiusLimit);
        server.stop();
    }
}
