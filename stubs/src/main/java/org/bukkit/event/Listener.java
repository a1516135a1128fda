// Stand-in for the Bukkit API (org.bukkit.event.Listener), part of the host server that is not served here.
package org.bukkit.event;

public interface Listener {
}
