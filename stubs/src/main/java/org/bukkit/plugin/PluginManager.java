// Stand-in for the Bukkit API: org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/**
 * Bukkit's PluginManager interface declares many more methods than this stub.
 */
public interface PluginManager {
    Plugin getPlugin(String name);
    boolean isPluginEnabled(String name);
    void callEvent(Event event) throws IllegalStateException;
    void registerEvents(Listener listener, Plugin plugin);
    Permission getPermission(String name);
    void addPermission(Permission perm);
}
