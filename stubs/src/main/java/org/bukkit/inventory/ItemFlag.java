// Stand-in for the Bukkit API (org.bukkit.inventory.ItemFlag), part of the host server that is not served here.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}
