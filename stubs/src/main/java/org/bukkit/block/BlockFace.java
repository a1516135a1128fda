// Stand-in for the Bukkit API (org.bukkit.block.BlockFace), part of the host server that is not served here.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST
}
