/*
 * Yields, one per next() call, each block a ray crosses: the constructor makes the direction a
 * unit vector and finds per axis the ray distance between block faces and to the first face, and
 * next() steps across the nearest face. hasNext() ends the walk once the nearest face lies past
 * the limit, which the Builder sets.
 */
package com.ralrolix.util;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Walks the blocks a straight line passes through, in order, starting with the block it starts in.
 */
public class BlockRay {

    private final World world;
    private final double limit;
    private int x;
    private int y;
    private int z;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    /**
     * Ray distance from the origin to the next face on each axis; a step on an axis adds that
     * axis's delta.
     */
    private double nextX;
    private double nextY;
    private double nextZ;
    private final double deltaX;
    private final double deltaY;
    private final double deltaZ;
    private boolean started = false;

    private BlockRay(Location origin, Vector direction, double limit) {
        this.world = origin.getWorld();
        this.limit = limit;
        this.x = origin.getBlockX();
        this.y = origin.getBlockY();
        this.z = origin.getBlockZ();
        final double length = direction.length();
        // A zero-length direction leaves all components 0, so every delta and crossing is infinite
        // and only the start block comes out.
        final double dx = length == 0 ? 0 : direction.getX() / length;
        final double dy = length == 0 ? 0 : direction.getY() / length;
        final double dz = length == 0 ? 0 : direction.getZ() / length;
        this.stepX = (int) Math.signum(dx);
        this.stepY = (int) Math.signum(dy);
        this.stepZ = (int) Math.signum(dz);
        // Distance along the ray to cross one block on each axis, and to the first crossing.
        this.deltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        this.deltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        this.deltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        this.nextX = firstCrossing(origin.getX(), this.x, dx, this.deltaX);
        this.nextY = firstCrossing(origin.getY(), this.y, dy, this.deltaY);
        this.nextZ = firstCrossing(origin.getZ(), this.z, dz, this.deltaZ);
    }

    private static double firstCrossing(double position, int block, double direction, double delta) {
        if (direction == 0) {
            return Double.POSITIVE_INFINITY;
        }
        // Distance on the axis to the face ahead: from 2.3 in block 2 it is 0.7 going up and 0.3
        // going down; times delta it becomes ray distance.
        final double offset = direction > 0 ? block + 1 - position : position - block;
        return offset * delta;
    }

    public static Builder from(Player player) {
        final Location eye = player.getEyeLocation();
        return new Builder(eye, eye.getDirection());
    }

    /**
     * Starts at the centre of the location's block.
     */
    public static Builder from(Location location) {
        // With the zero vector only this block comes out unless to() sets a direction.
        return new Builder(centre(location), new Vector());
    }

    private static Location centre(Location location) {
        return new Location(location.getWorld(), location.getBlockX() + 0.5, location.getBlockY() + 0.5, location.getBlockZ() + 0.5);
    }

    public boolean hasNext() {
        // From (0.5,0.5,0.5) along +X with limit 3, nextX goes 0.5, 1.5, 2.5, 3.5, so blocks x 0
        // to 3 come out and the crossing at 3.5 ends the walk.
        return !this.started || Math.min(this.nextX, Math.min(this.nextY, this.nextZ)) <= this.limit;
    }

    public BlockRayHit next() {
        if (!this.started) {
            this.started = true;
        } else if (this.nextX <= this.nextY && this.nextX <= this.nextZ) {
            this.x += this.stepX;
            this.nextX += this.deltaX;
        } else if (this.nextY <= this.nextZ) {
            this.y += this.stepY;
            this.nextY += this.deltaY;
        } else {
            this.z += this.stepZ;
            this.nextZ += this.deltaZ;
        }
        return new BlockRayHit(new Location(this.world, this.x, this.y, this.z));
    }

    public static class Builder {

        private final Location origin;
        private Vector direction;
        private double limit = 0;

        private Builder(Location origin, Vector direction) {
            this.origin = origin;
            this.direction = direction;
        }

        /**
         * Called after to(), this replaces the distance to() set.
         */
        public Builder distanceLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Aims at the centre of the target's block and stops there.
         */
        public Builder to(Location target) {
            final Location end = centre(target);
            this.direction = new Vector(end.getX() - this.origin.getX(), end.getY() - this.origin.getY(), end.getZ() - this.origin.getZ());
            // The centre-to-centre distance, so the walk ends in the target's block.
            this.limit = this.direction.length();
            return this;
        }

        public BlockRay build() {
            return new BlockRay(this.origin, this.direction, this.limit);
        }
    }
}
