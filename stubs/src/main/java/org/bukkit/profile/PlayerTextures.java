// Stand-in for the Bukkit API (org.bukkit.profile.PlayerTextures), part of the host server that is not served here.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
