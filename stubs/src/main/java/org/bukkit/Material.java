// Stand-in for the Bukkit API (org.bukkit.Material), part of the host server that is not served here.
// Only the materials the plug-in, its configuration and triumph-gui name; ids are the modern (1.13+) ones.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(true),
    STONE(true), GRASS_BLOCK(true), DIRT(true), BEDROCK(true), WATER(true), SHORT_GRASS(true),
    MYCELIUM(true), GLOWSTONE(true), PUMPKIN(true),
    GOLD_BLOCK(true), IRON_BLOCK(true), EMERALD_BLOCK(true), REDSTONE_BLOCK(true), LAPIS_BLOCK(true),
    WHITE_WOOL(true), ORANGE_WOOL(true), MAGENTA_WOOL(true), YELLOW_WOOL(true),
    GREEN_WOOL(true), PURPLE_WOOL(true), RED_WOOL(true), RED_STAINED_GLASS_PANE(true),
    TORCH(true), LANTERN(true), CAMPFIRE(true), CHEST(true), ENCHANTING_TABLE(true), BEACON(true),
    COMMAND_BLOCK(true), STRUCTURE_BLOCK(true), STRUCTURE_VOID(true), OAK_BUTTON(true),
    OAK_SIGN(true), SPRUCE_SIGN(true), BIRCH_SIGN(true), JUNGLE_SIGN(true), ACACIA_SIGN(true), DARK_OAK_SIGN(true),
    CRIMSON_SIGN(true), WARPED_SIGN(true), RED_BED(true), WHITE_BANNER(true), RED_BANNER(true),
    PLAYER_HEAD(true), SKELETON_SKULL(true),
    APPLE(false), GOLDEN_APPLE(false), ENCHANTED_GOLDEN_APPLE(false), ARROW(false), ARMOR_STAND(false),
    BLAZE_ROD(false), BOOK(false), BRICK(false), PAPER(false),
    DIAMOND_CHESTPLATE(false), DIAMOND_SHOVEL(false), GOLDEN_SHOVEL(false), GOLDEN_SWORD(false),
    END_CRYSTAL(false), ENDER_PEARL(false), GOLD_INGOT(false), SLIME_BALL(false), LIME_DYE(false),
    PURPLE_DYE(false), LEATHER_HELMET(false),
    LEATHER_CHESTPLATE(false), LEATHER_LEGGINGS(false), LEATHER_BOOTS(false), TOTEM_OF_UNDYING(false);

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    /** The material with exactly this constant name, or null. */
    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }

    /** Lenient lookup: accepts "minecraft:" ids, any case, spaces for underscores. */
    public static Material matchMaterial(String name) {
        // Trims the name and turns hyphens, as well as whitespace, into underscores, so "oak-sign"
        // gives OAK_SIGN. Bukkit turns whitespace into underscores but drops other non-word
        // characters such as hyphens, so it gives null there.
        String normalized = name.trim();
        if (normalized.startsWith(NamespacedKey.MINECRAFT + ":")) {
            normalized = normalized.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        return getMaterial(normalized.toUpperCase(Locale.ROOT).replaceAll("[\\s-]+", "_"));
    }
}
