package com.ralrolix.util;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class PlayerUtil {

    private static final PlayerUtil instance = new PlayerUtil();

    // Bukkit yaw: 0 faces south (+Z), 90 west, 180 north, 270 east; diagonals have no face.
    private static final BlockFace[] YAW_FACES = {
            BlockFace.SOUTH, null, BlockFace.WEST, null, BlockFace.NORTH, null, BlockFace.EAST, null};

    public static PlayerUtil getInstance() {
        return instance;
    }

    /**
     * The cardinal direction the player looks in, or null when the view is nearer a diagonal.
     */
    public BlockFace getBlockFace(Player player) {
        final double yaw = ((player.getLocation().getYaw() % 360) + 360) % 360;
        return YAW_FACES[(int) Math.round(yaw / 45.0) % YAW_FACES.length];
    }

    public int getEyeHeight(Player player) {
        return player.getEyeLocation().getBlockY();
    }
}
