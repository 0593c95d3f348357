// Stand-in for the Bukkit API: org.bukkit.Server.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    World getWorld(String name);
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    ConsoleCommandSender getConsoleSender();
    File getWorldContainer();
    Inventory createInventory(InventoryHolder owner, int size);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    PluginCommand getPluginCommand(String name);
}
