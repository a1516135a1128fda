// Stand-in for the Bukkit API (org.bukkit.map.MapView), part of the host server that is not served here.
package org.bukkit.map;

public interface MapView {
    int getId();
}
