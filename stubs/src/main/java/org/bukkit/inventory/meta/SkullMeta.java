// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
