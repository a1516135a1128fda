// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask), part of the host server that is not served here.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isCancelled();

    void cancel();
}
