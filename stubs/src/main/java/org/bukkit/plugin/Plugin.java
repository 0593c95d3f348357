// Stand-in for the Bukkit API: org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    InputStream getResource(String filename);
    Server getServer();
    boolean isEnabled();
    void onLoad();
    void onEnable();
    void onDisable();
    String getName();
}
