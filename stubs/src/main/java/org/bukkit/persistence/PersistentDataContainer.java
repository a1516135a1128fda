// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataContainer), part of the host server that is not served here.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value);

    /** The value under the key converted by the type; null if absent; IllegalArgumentException if of another type. */
    <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type);
}
