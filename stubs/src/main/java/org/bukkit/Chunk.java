// Stand-in for the Bukkit API (org.bukkit.Chunk), part of the host server that is not served here.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();
}
