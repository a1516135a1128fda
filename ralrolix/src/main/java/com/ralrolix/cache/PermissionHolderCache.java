package com.ralrolix.cache;

import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.permission.GDPermissionUser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * One holder object per user and per group.
 */
public class PermissionHolderCache {

    private static final PermissionHolderCache instance = new PermissionHolderCache();

    private final Map<UUID, GDPermissionUser> users = new ConcurrentHashMap<>();
    private final Map<String, GDPermissionHolder> groups = new ConcurrentHashMap<>();

    public static PermissionHolderCache getInstance() {
        return instance;
    }

    public GDPermissionUser getOrCreateUser(Player player) {
        return getOrCreateUser(player.getUniqueId());
    }

    public GDPermissionUser getOrCreateUser(UUID uniqueId) {
        return getOrCreateUser(uniqueId, null);
    }

    /**
     * The name is kept only when the user is created here; players' names come from the server.
     */
    public GDPermissionUser getOrCreateUser(UUID uniqueId, String name) {
        return this.users.computeIfAbsent(uniqueId, id -> new GDPermissionUser(id, name));
    }

    /**
     * The user for a UUID text, else the group of that name; null for a blank identifier.
     */
    public GDPermissionHolder getOrCreateHolder(String identifier) {
        if (identifier == null || identifier.isBlank()) {
            return null;
        }
        try {
            return getOrCreateUser(UUID.fromString(identifier));
        } catch (IllegalArgumentException e) {
            return this.groups.computeIfAbsent(identifier.toLowerCase(), GDPermissionHolder::new);
        }
    }
}
