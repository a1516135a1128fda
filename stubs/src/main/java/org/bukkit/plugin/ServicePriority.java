// Stand-in for the Bukkit API (org.bukkit.plugin.ServicePriority), part of the host server that is not served here.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
