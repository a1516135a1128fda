// Stand-in for the Bukkit API (org.bukkit.block.Block), part of the host server that is not served here.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();
}
