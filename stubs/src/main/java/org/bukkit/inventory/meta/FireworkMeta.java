// Stand-in for the Bukkit API (org.bukkit.inventory.meta.FireworkMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffects(Iterable<FireworkEffect> effects);

    void setPower(int power);
}
