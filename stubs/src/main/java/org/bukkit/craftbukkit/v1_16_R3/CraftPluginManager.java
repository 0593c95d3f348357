// Stand-in server: the plugin manager; listeners found by @EventHandler, called by priority.
package org.bukkit.craftbukkit.v1_16_R3;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class CraftPluginManager implements PluginManager {
    private final CraftServer server;
    final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private volatile List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final Class<?> type;
        final EventPriority priority;
        final boolean ignoreCancelled;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler eh) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            type = method.getParameterTypes()[0];
            priority = eh.priority();
            ignoreCancelled = eh.ignoreCancelled();
        }
    }

    CraftPluginManager(CraftServer server) {
        this.server = server;
    }

    @Override
    public Plugin getPlugin(String name) {
        // Names match case-insensitively here, while Bukkit looks a plugin up by its exact name.
        for (Plugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }


    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }


    void enablePlugin(Plugin plugin) {
        server.log("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable t) {
            server.log("[Server] Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)");
            server.trace(t);
        }
    }

    void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.log("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable t) {
            server.log("[Server] Error occurred while disabling " + plugin.getDescription().getFullName());
            server.trace(t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        synchronized (this) {
            List<Handler> l = new ArrayList<>(handlers);
            l.removeIf(h -> h.plugin == plugin);
            handlers = l;
        }
        server.removeMetadataOf(plugin);
        JavaPluginLoader.forget((JavaPlugin) plugin);
    }

    /**
     * This stub checks no threads, unlike Bukkit, which throws IllegalStateException when an
     * asynchronous event is called on the main thread or a synchronous one is called off it.
     */
    @Override
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.type.isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.log("[Server] Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName());
                server.trace(e.getCause());
            } catch (IllegalAccessException e) {
                server.trace(e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException in this case; this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) methods.add(m);
        List<Handler> found = new ArrayList<>();
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.log("[Server] " + plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\"");
                continue;
            }
            m.setAccessible(true);
            found.add(new Handler(plugin, listener, m, eh));
        }
        synchronized (this) {
            List<Handler> l = new ArrayList<>(handlers);
            l.addAll(found);
            l.sort(Comparator.comparingInt(h -> h.priority.ordinal()));
            handlers = l;
        }
    }

    @Override public Permission getPermission(String name) { return permissions.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm) != null)
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
    }
}
