// Stand-in for the Bukkit API (org.bukkit.event.EventPriority), part of the host server that is not served here.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL
}
