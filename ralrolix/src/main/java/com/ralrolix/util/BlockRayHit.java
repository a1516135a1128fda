package com.ralrolix.util;

import org.bukkit.Location;

/**
 * One block a BlockRay passes through.
 */
public class BlockRayHit {

    private final Location location;

    BlockRayHit(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }
}
