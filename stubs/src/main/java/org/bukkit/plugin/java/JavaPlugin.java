// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin), part of the host server that is not served here.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private boolean enabled;

    public JavaPlugin() {
    }

    /** Called by the server once, right after construction and before onLoad. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = new Logger(description.getName(), null) {
        };
        logger.setParent(server.getLogger());
    }

    /** Called by the server: runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final String getName() {
        return description.getName();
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
    public String toString() {
        return description.getFullName();
    }

    /** The plug-in whose class loader loaded the class; when only one plug-in is loaded, that one. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        List<JavaPlugin> plugins = new ArrayList<>();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin instanceof JavaPlugin) {
                JavaPlugin javaPlugin = (JavaPlugin) plugin;
                if (javaPlugin.classLoader == clazz.getClassLoader()) {
                    return javaPlugin;
                }
                plugins.add(javaPlugin);
            }
        }
        if (plugins.size() == 1) {
            return plugins.get(0);
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }
}
