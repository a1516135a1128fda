// Stand-in for the Bukkit API (org.bukkit.inventory.meta.LeatherArmorMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    void setColor(Color color);
}
