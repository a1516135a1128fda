// Stand-in for the Bukkit API (org.bukkit.plugin.ServicesManager), part of the host server that is not served here.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The highest-priority registration for the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
