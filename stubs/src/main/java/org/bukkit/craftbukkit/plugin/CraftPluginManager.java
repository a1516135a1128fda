// Stand-in server: the loaded plug-ins, their plugin.yml permissions and the event listeners.
package org.bukkit.craftbukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Events go to every @EventHandler whose parameter type accepts them, by priority, while the plug-in that
 * registered it is enabled. Listeners registered from a static initialiser (triumph-gui registers its own that way)
 * are kept for the JVM's lifetime and serve any later server's plug-in of the same name too, since such classes
 * initialise only once when tests start several servers in one JVM.
 */
public final class CraftPluginManager implements PluginManager {
    private static final List<Registration> CLASS_INIT_REGISTRATIONS = new CopyOnWriteArrayList<>();

    private final CraftServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>(CLASS_INIT_REGISTRATIONS);
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private Map<String, Boolean> defaults;

    private static final class Registration {
        final Listener listener;
        final Method method;
        final Class<?> eventType;
        final EventPriority priority;
        final boolean ignoreCancelled;
        final String pluginName;

        Registration(Listener listener, Method method, EventHandler handler, String pluginName) {
            this.listener = listener;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.priority = handler.priority();
            this.ignoreCancelled = handler.ignoreCancelled();
            this.pluginName = pluginName;
        }
    }

    public CraftPluginManager(CraftServer server) {
        this.server = server;
    }

    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public synchronized void addPermissions(List<Permission> declared) {
        for (Permission permission : declared) {
            permissions.put(permission.getName().toLowerCase(Locale.ROOT), permission);
        }
        defaults = null;
    }

    /** Whether a non-op has the node: declared with a default true for non-ops, granted as such a node's child, or under a granted wildcard node. */
    public synchronized boolean isGrantedByDefault(String node) {
        if (defaults == null) {
            defaults = new HashMap<>();
            for (Permission permission : permissions.values()) {
                if (permission.getDefault().getValue(false)) {
                    grant(permission.getName().toLowerCase(Locale.ROOT), true, new LinkedHashSet<>());
                }
            }
        }
        final String lower = node.toLowerCase(Locale.ROOT);
        if (defaults.containsKey(lower)) {
            return defaults.get(lower);
        }
        // A granted "prefix.*" node covers every node below it, as permission plug-ins do.
        for (int dot = lower.lastIndexOf('.'); dot > 0; dot = lower.lastIndexOf('.', dot - 1)) {
            final Boolean value = defaults.get(lower.substring(0, dot) + ".*");
            if (value != null) {
                return value;
            }
        }
        return false;
    }

    private void grant(String node, boolean value, Set<String> path) {
        if (!path.add(node)) {
            return;
        }
        defaults.put(node, value);
        Permission permission = permissions.get(node);
        if (permission != null) {
            for (Map.Entry<String, Boolean> child : permission.getChildren().entrySet()) {
                grant(child.getKey().toLowerCase(Locale.ROOT), child.getValue() == value, path);
            }
        }
        path.remove(node);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The real server throws IllegalPluginAccessException here, not IllegalStateException.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " registered a listener while disabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        boolean fromClassInit = StackWalker.getInstance()
                .walk(frames -> frames.anyMatch(frame -> frame.getMethodName().equals("<clinit>")));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getName() + " has an invalid @EventHandler: " + method);
                continue;
            }
            method.setAccessible(true);
            Registration registration = new Registration(listener, method, handler, plugin.getName());
            registrations.add(registration);
            if (fromClassInit) {
                CLASS_INIT_REGISTRATIONS.add(registration);
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made here, whereas the real server throws IllegalStateException when
        // a synchronous event is called off the main thread.
        List<Registration> ordered = new ArrayList<>(registrations);
        ordered.sort(Comparator.comparing(registration -> registration.priority));
        for (Registration registration : ordered) {
            if (!registration.eventType.isInstance(event) || !isPluginEnabled(registration.pluginName)) {
                continue;
            }
            if (registration.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.pluginName, e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
