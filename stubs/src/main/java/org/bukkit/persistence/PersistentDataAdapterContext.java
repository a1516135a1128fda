// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataAdapterContext), part of the host server that is not served here.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
