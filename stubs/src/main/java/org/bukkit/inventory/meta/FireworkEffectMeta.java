// Stand-in for the Bukkit API (org.bukkit.inventory.meta.FireworkEffectMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkEffectMeta extends ItemMeta {
    void setEffect(FireworkEffect effect);
}
