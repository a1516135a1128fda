// Stand-in server: block data, of which nothing is read but that it was sent.
package org.bukkit.craftbukkit.block;

import org.bukkit.block.data.BlockData;

public final class CraftBlockData implements BlockData {
}
