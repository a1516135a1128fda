// Stand-in for the Bukkit API (org.bukkit.Tag), part of the host server that is not served here.
package org.bukkit;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public interface Tag<T> {
    Tag<Material> BANNERS = () -> Collections.unmodifiableSet(Arrays.stream(Material.values())
            .filter(material -> material.name().endsWith("_BANNER")).collect(Collectors.toSet()));

    Set<T> getValues();

    default boolean isTagged(T item) {
        return getValues().contains(item);
    }
}
