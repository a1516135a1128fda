// Stand-in for the Bukkit API (org.bukkit.World), part of the host server that is not served here.
package org.bukkit;

import java.util.UUID;
import org.bukkit.block.Block;

public interface World {
    UUID getUID();

    String getName();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getMinHeight();

    int getMaxHeight();

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    int getHighestBlockYAt(int x, int z);
}
