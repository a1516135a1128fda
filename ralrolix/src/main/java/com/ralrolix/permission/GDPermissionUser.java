package com.ralrolix.permission;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class GDPermissionUser extends GDPermissionHolder {

    private final UUID uniqueId;
    private final String name;

    /**
     * A name is given only for users that are no player, such as the administrator.
     */
    public GDPermissionUser(UUID uniqueId, String name) {
        super(uniqueId.toString());
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    /**
     * The player's name, or null when the server does not know it.
     */
    public String getName() {
        if (this.name != null) {
            return this.name;
        }
        final OfflinePlayer player = getOfflinePlayer();
        return player == null ? null : player.getName();
    }

    public Player getOnlinePlayer() {
        return Bukkit.getPlayer(this.uniqueId);
    }

    public OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(this.uniqueId);
    }

    public boolean isOnline() {
        return getOnlinePlayer() != null;
    }

    /**
     * The user's data in the world the player is in; the first world when offline.
     */
    public GDPlayerData getInternalPlayerData() {
        final Player player = getOnlinePlayer();
        final World world = player != null ? player.getWorld() : Bukkit.getWorlds().get(0);
        return RalroLixPlugin.getInstance().dataStore.getOrCreatePlayerData(world.getUID(), this.uniqueId);
    }
}
