// Stand-in for the Bukkit API: org.bukkit.Bukkit.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * A null argument clears the server here so it can be set again; Bukkit throws whenever one is
     * already set.
     */
    public static synchronized void setServer(Server s) {
        if (s != null && server != null) throw new UnsupportedOperationException("Cannot redefine singleton Server");
        server = s;
    }

    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Inventory createInventory(InventoryHolder owner, int size) { return server.createInventory(owner, size); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
}
