// Stand-in for the Bukkit API (org.bukkit.GameMode), part of the host server that is not served here.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
