/*
 * Static entry point to the API. The registry, scheduler and event manager are created along with
 * the class, while the core stays null until the plug-in calls setCore during onEnable.
 */
package com.ralrolix.api;

import com.ralrolix.api.event.EventManager;

/**
 * Static entry to the API. The plug-in sets the core when it starts.
 */
public final class RalroLix {

    private static final Registry REGISTRY = new Registry();
    private static final Scheduler SCHEDULER = new Scheduler();
    private static final EventManager EVENT_MANAGER = new EventManager();
    /**
     * Each setCore call replaces this value.
     */
    private static Core core;

    private RalroLix() {
    }

    public static void setCore(Core core) {
        RalroLix.core = core;
    }

    public static Core getCore() {
        return core;
    }

    public static Registry getRegistry() {
        return REGISTRY;
    }

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }

    public static EventManager getEventManager() {
        return EVENT_MANAGER;
    }
}
