// Stand-in for the Bukkit API (org.bukkit.block.data.BlockData), part of the host server that is not served here.
package org.bukkit.block.data;


public interface BlockData {
}
