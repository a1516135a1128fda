// Stand-in server: a player known only by name or unique id, who is not online.
package org.bukkit.craftbukkit.entity;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;

public final class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;

    public CraftOfflinePlayer(CraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        // Offline, this stub returns the constructor's name; CraftBukkit instead falls back to the
        // last known name stored in the player's saved data.
        Player player = getPlayer();
        return player != null ? player.getName() : name;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.hasPlayedBefore(uuid);
    }

    @Override
    public boolean isOp() {
        return server.isOp(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "CraftOfflinePlayer{name=" + name + ",uuid=" + uuid + "}";
    }
}
