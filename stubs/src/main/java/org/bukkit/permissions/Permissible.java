// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible), part of the host server that is not served here.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);

    boolean isOp();
}
