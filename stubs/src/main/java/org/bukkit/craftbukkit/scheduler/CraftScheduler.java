// Stand-in server: the scheduler; main-thread tasks run when the server ticks (after each console line).
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Time only passes in {@link #tick()}: it runs, in order of due tick, every main-thread task due within the next
 * 200 ticks, advancing the tick counter to each, and first waits for the async
 * tasks and for Java's common pool, where CompletableFuture's async steps run (so what they hand back to the main
 * thread runs in the same call).
 */
public final class CraftScheduler implements BukkitScheduler {
    private static final long HORIZON = 200;
    private static final long ASYNC_WAIT_MS = 10_000;

    private final CraftServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<CraftTask> queue = new ArrayList<>();
    private final List<CraftTask> async = new ArrayList<>();
    /**
     * At most two async tasks run at once here, whereas the real scheduler uses a cached thread
     * pool that grows as needed.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public CraftScheduler(CraftServer server) {
        this.server = server;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay);
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay) {
        // No check that the owner is enabled, whereas the real scheduler throws
        // IllegalPluginAccessException for a disabled plug-in.
        CraftTask scheduled = new CraftTask(ids.incrementAndGet(), plugin, task, currentTick + Math.max(1, delay));
        queue.add(scheduled);
        return scheduled;
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // As in schedule, the owner's enabled state is not checked here.
        CraftTask scheduled = new CraftTask(ids.incrementAndGet(), plugin, task, currentTick);
        async.add(scheduled);
        scheduled.future = executor.submit(() -> run(scheduled));
        return scheduled;
    }

    private void run(CraftTask task) {
        try {
            task.task.run();
        } catch (RuntimeException | Error e) {
            server.getLogger().log(Level.WARNING, "Task #" + task.id + " of " + task.owner.getName() + " failed", e);
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask task : tasks()) {
            if (task.owner == plugin) {
                task.markCancelled();
            }
        }
        queue.removeIf(CraftTask::isCancelled);
    }

    private List<CraftTask> tasks() {
        List<CraftTask> all = new ArrayList<>(queue);
        all.addAll(async);
        return all;
    }

    /** Runs what is due (see the class comment). */
    public void tick() {
        long horizon;
        synchronized (this) {
            horizon = currentTick + HORIZON;
        }
        while (true) {
            awaitAsync();
            CraftTask next;
            synchronized (this) {
                next = null;
                for (CraftTask task : queue) {
                    if (task.nextRun <= horizon && (next == null || task.nextRun < next.nextRun)) {
                        next = task;
                    }
                }
                if (next == null) {
                    return;
                }
                currentTick = Math.max(currentTick, next.nextRun);
                queue.remove(next);
            }
            run(next);
        }
    }

    private void awaitAsync() {
        long deadline = System.currentTimeMillis() + ASYNC_WAIT_MS;
        while (true) {
            CraftTask pending;
            synchronized (this) {
                async.removeIf(task -> task.future.isDone());
                pending = async.isEmpty() ? null : async.get(0);
            }
            if (pending == null) {
                if (!ForkJoinPool.commonPool().awaitQuiescence(Math.max(1, deadline - System.currentTimeMillis()),
                        TimeUnit.MILLISECONDS)) {
                    server.getLogger().warning("Common pool tasks still running; not waiting any longer");
                    return;
                }
                synchronized (this) {
                    if (async.isEmpty()) {
                        return;
                    }
                }
                continue;
            }
            try {
                pending.future.get(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                server.getLogger().warning("Async task #" + pending.id + " still running; not waiting any longer");
                return;
            } catch (Exception e) {
                // cancelled or failed: run() has logged failures
            }
        }
    }

    public void shutdown() {
        synchronized (this) {
            for (CraftTask task : tasks()) {
                task.markCancelled();
            }
            queue.clear();
        }
        executor.shutdown();
    }
}
