// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask), part of the host server that is not served here.
package org.bukkit.scheduler;


public interface BukkitTask {
    boolean isCancelled();
}
