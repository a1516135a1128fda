package com.ralrolix.internal.util;

import com.ralrolix.RalroLixPlugin;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Version-dependent lookups: world heights and materials by namespaced id.
 */
public class NMSUtil {

    private static final NMSUtil instance = new NMSUtil();

    public static NMSUtil getInstance() {
        return instance;
    }

    public int getWorldMinHeight(World world) {
        return world.getMinHeight();
    }

    /**
     * The highest block Y of the world (Bukkit's max height is exclusive).
     */
    public int getWorldMaxHeight(World world) {
        return world.getMaxHeight() - 1;
    }

    // Worlds got deeper and taller in 1.18.
    public int getDefaultWorldMinHeight() {
        return RalroLixPlugin.getMajorMinecraftVersion() >= 18 ? -64 : 0;
    }

    public int getDefaultWorldMaxHeight() {
        return RalroLixPlugin.getMajorMinecraftVersion() >= 18 ? 319 : 255;
    }

    /**
     * Resolves ids like "minecraft:stone"; null when unknown.
     */
    public Material getMaterialById(String id) {
        return Material.matchMaterial(id);
    }
}
