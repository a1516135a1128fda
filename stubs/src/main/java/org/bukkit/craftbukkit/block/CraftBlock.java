// Stand-in server: a block position of the world, reading and writing its block store.
package org.bukkit.craftbukkit.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.CraftWorld;

public final class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    @Override
    public BlockData getBlockData() {
        // Every block gets the same empty data whatever its type; in CraftBukkit the data matches
        // the block's material and state.
        return new CraftBlockData();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x
                && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
    }

    @Override
    public int hashCode() {
        return (y * 31 + x) * 31 + z;
    }

    @Override
    public String toString() {
        return "CraftBlock{" + x + "," + y + "," + z + "=" + getType() + "}";
    }
}
