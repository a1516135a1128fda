// Stand-in server: meta of filled maps.
package org.bukkit.craftbukkit.inventory;

import java.util.Arrays;
import java.util.List;
import org.bukkit.Color;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

public final class CraftMetaMap extends CraftMetaItem implements MapMeta {
    private boolean scaling;
    private String locationName;
    private Color color;
    private MapView mapView;

    @Override
    public void setScaling(boolean value) {
        scaling = value;
    }

    @Override
    public void setLocationName(String name) {
        locationName = name;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void setMapView(MapView map) {
        mapView = map;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.addAll(Arrays.asList(scaling, locationName, color, mapView));
        return state;
    }

    @Override
    public CraftMetaMap clone() {
        return (CraftMetaMap) super.clone();
    }
}
