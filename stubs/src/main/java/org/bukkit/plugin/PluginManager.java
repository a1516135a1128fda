// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager), part of the host server that is not served here.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);
}
