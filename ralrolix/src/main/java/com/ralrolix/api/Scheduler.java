/*
 * Schedules tasks on the server's main-thread scheduler under the given plug-in and returns the
 * Bukkit task, which can be used to cancel it.
 */
package com.ralrolix.api;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks for an entity on the server's main thread.
 */
public class Scheduler {

    public BukkitTask runTask(Plugin plugin, Entity entity, Runnable task) {
        return Bukkit.getScheduler().runTask(plugin, task);
    }

    public BukkitTask runTaskLater(Plugin plugin, Entity entity, Runnable task, long delay) {
        // The delay counts server ticks.
        return Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }
}
