// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer), part of the host server that is not served here.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();

    boolean hasPlayedBefore();

    boolean isOp();
}
