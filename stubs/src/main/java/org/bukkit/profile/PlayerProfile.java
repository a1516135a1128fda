// Stand-in for the Bukkit API (org.bukkit.profile.PlayerProfile), part of the host server that is not served here.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);
}
