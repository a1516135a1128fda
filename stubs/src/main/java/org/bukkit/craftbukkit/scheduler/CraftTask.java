// Stand-in server: a scheduled task (on the main thread unless async).
package org.bukkit.craftbukkit.scheduler;

import java.util.concurrent.Future;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

final class CraftTask implements BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    Future<?> future;
    private final CraftScheduler scheduler;
    private volatile boolean cancelled;

    CraftTask(CraftScheduler scheduler, int id, Plugin owner, Runnable task, long nextRun, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    void markCancelled() {
        cancelled = true;
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return owner;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }
}
