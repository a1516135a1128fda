// Stand-in for the Bukkit API (org.bukkit.event.Cancellable), part of the host server that is not served here.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
