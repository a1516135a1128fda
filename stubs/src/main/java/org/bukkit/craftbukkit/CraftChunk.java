// Stand-in server: a chunk coordinate of the world.
package org.bukkit.craftbukkit;

import org.bukkit.Chunk;
import org.bukkit.World;

public final class CraftChunk implements Chunk {
    private final World world;
    private final int x;
    private final int z;

    public CraftChunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftChunk && ((CraftChunk) o).world == world && ((CraftChunk) o).x == x
                && ((CraftChunk) o).z == z;
    }

    @Override
    public int hashCode() {
        return x * 31 + z;
    }

    @Override
    public String toString() {
        return "CraftChunk{x=" + x + ",z=" + z + "}";
    }
}
