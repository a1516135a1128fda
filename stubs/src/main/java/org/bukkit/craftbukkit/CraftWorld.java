// Stand-in server: the one world, a sparse block store over flat natural terrain.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.block.CraftBlock;

/** Heights -64..319: bedrock at -64, stone up to 59, dirt 60..63, grass at 64, air above; changes are stored. */
public final class CraftWorld implements World {
    public static final int MIN_HEIGHT = -64;
    public static final int MAX_HEIGHT = 320;

    private final String name;
    private final UUID uid;
    private final Map<Long, Material> changed = new ConcurrentHashMap<>();

    public CraftWorld(String name) {
        this.name = name;
        // The id comes from the name, so a world with the same name always gets the same id;
        // CraftBukkit instead keeps a randomly made id in the world folder's uid.dat.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF;
    }

    private static Material natural(int y) {
        if (y == MIN_HEIGHT) {
            return Material.BEDROCK;
        }
        if (y < 60) {
            return Material.STONE;
        }
        if (y < 64) {
            return Material.DIRT;
        }
        return y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Material getType(int x, int y, int z) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return Material.AIR;
        }
        // Blocks that were never changed depend on y alone, so every column holds the same layers;
        // a real CraftWorld reads them from generated chunks.
        return changed.getOrDefault(key(x, y, z), natural(y));
    }

    public void setType(int x, int y, int z, Material type) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            throw new IllegalArgumentException("y " + y + " is outside the world");
        }
        if (!type.isBlock()) {
            throw new IllegalArgumentException(type + " is not a block");
        }
        if (type == natural(y)) {
            changed.remove(key(x, y, z));
        } else {
            changed.put(key(x, y, z), type);
        }
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CraftBlock getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public CraftBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new CraftChunk(this, x, z);
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    /** The y of the highest block in the column that is not air. */
    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--) {
            if (!getType(x, y, z).isAir()) {
                return y;
            }
        }
        return MIN_HEIGHT;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
