// Stand-in for the Bukkit API (org.bukkit.inventory.meta.MapMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.map.MapView;

public interface MapMeta extends ItemMeta {
    void setScaling(boolean value);

    void setLocationName(String name);

    void setColor(Color color);

    void setMapView(MapView map);
}
