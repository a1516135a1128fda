// Stand-in server: the command line, "java -jar stubs-1.0.0-server.jar <plugin jar>", console on standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Plug-in data folders are under ./plugins (or under the directory named by -Dstandin.root). */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // CompletableFuture's async steps then run on the common pool, which the scheduler waits for after each line
        // (with fewer than two pool threads Java starts a thread for each step instead).
        System.getProperties().putIfAbsent("java.util.concurrent.ForkJoinPool.common.parallelism", "2");
        if (args.length != 1) {
            System.err.println("Usage: java -jar stubs-1.0.0-server.jar <plugin jar>");
            System.exit(2);
        }
        CraftServer server = new CraftServer(new File(System.getProperty("standin.root", ".")), System.out);
        try {
            server.loadPlugin(new File(args[0]));
        } catch (RuntimeException e) {
            e.printStackTrace();
            server.stop();
            System.exit(1);
        }
        boolean echo = System.console() == null;
        server.print(CraftServer.HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (echo && !line.isBlank()) {
                server.print("> " + line.trim());
            }
            if (!server.line(line)) {
                break;
            }
        }
        server.stop();
        System.exit(0);
    }
}
