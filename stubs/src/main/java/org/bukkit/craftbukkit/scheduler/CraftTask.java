// Stand-in server: a scheduled task (on the main thread unless async).
package org.bukkit.craftbukkit.scheduler;

import java.util.concurrent.Future;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

final class CraftTask implements BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    final long nextRun;
    Future<?> future;
    private volatile boolean cancelled;

    CraftTask(int id, Plugin owner, Runnable task, long nextRun) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
    }

    void markCancelled() {
        cancelled = true;
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
