// Stand-in for the Bukkit API (org.bukkit.block.banner.PatternType), part of the host server that is not served here.
package org.bukkit.block.banner;

public enum PatternType {
    BASE, BORDER, CROSS, STRIPE_TOP, STRIPE_BOTTOM, STRIPE_LEFT, STRIPE_RIGHT, STRIPE_CENTER, HALF_VERTICAL,
    HALF_HORIZONTAL, CIRCLE_MIDDLE, FLOWER, CREEPER, SKULL
}
