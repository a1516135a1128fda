/*
 * Turns a Bukkit location into integer block coordinates, keeping block X, Y and Z and dropping
 * the world.
 */
package com.ralrolix.internal.util;

import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import org.bukkit.Location;

public class VecHelper {

    public static Vector3i toVector3i(Location location) {
        return new Vector3i(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
