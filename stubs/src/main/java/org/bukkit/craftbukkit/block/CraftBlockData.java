// Stand-in server: block data, which here is the material alone.
package org.bukkit.craftbukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class CraftBlockData implements BlockData {
    private final Material material;

    public CraftBlockData(Material material) {
        this.material = material;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlockData && ((CraftBlockData) o).material == material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlockData{" + material.getKey() + "}";
    }
}
