// Stand-in for the Bukkit API (org.bukkit.inventory.ItemFactory), part of the host server that is not served here.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    /** A new, empty meta of the kind that fits the material (null for air). */
    ItemMeta getItemMeta(Material material);
}
