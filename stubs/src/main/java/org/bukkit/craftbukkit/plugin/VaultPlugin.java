// Stand-in server: the "Vault" plug-in as other plug-ins see it; its economy service is StandInEconomy.
package org.bukkit.craftbukkit.plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class VaultPlugin implements Plugin {
    private final CraftServer server;
    private final PluginDescriptionFile description;
    private final Logger logger = new Logger("Vault", null) {
    };

    public VaultPlugin(CraftServer server) {
        this.server = server;
        String yml = "name: Vault\nmain: net.milkbowl.vault.Vault\nversion: 1.7.3\n";
        try {
            description = new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
        } catch (InvalidDescriptionException e) {
            throw new AssertionError(e);
        }
        logger.setParent(server.getLogger());
    }

    @Override
    public File getDataFolder() {
        return new File(server.getRoot(), "plugins" + File.separator + "Vault");
    }

    @Override
    public boolean isEnabled() {
        // Fixed at true here, whereas a real plug-in reports enabled only while the server has it
        // enabled.
        return true;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getName() {
        return description.getName();
    }
}
