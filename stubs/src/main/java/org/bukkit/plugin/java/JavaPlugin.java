// Stand-in for the Bukkit API: org.bukkit.plugin.java.JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
    static final Map<Class<?>, JavaPlugin> INSTANCES = new ConcurrentHashMap<>();
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private volatile boolean enabled;

    public JavaPlugin() {
        Object[] init = JavaPluginLoader.PENDING.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the server to create it");
        server = (Server) init[0];
        description = (PluginDescriptionFile) init[1];
        dataFolder = (File) init[2];
        file = (File) init[3];
        // Bukkit refuses to set up a second instance of the same plugin, while this map silently
        // replaces the first one with the new one.
        INSTANCES.put(getClass(), this);
    }

    /**
     * The map is keyed by exact class, so a class not registered here gives IllegalStateException;
     * Bukkit throws IllegalArgumentException for classes not loaded by a PluginClassLoader.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        JavaPlugin plugin = INSTANCES.get(clazz);
        if (plugin == null) throw new IllegalStateException("Cannot get plugin for " + clazz + " from a static initializer");
        return clazz.cast(plugin);
    }

    /**
     * This matches any registered plugin that shares the class loader, so it can succeed for
     * classes outside a PluginClassLoader, where Bukkit throws.
     */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (JavaPlugin p : INSTANCES.values()) if (p.getClass().getClassLoader() == clazz.getClassLoader()) return p;
        throw new IllegalArgumentException(clazz + " is not provided by a plugin");
    }

    @Override public final Server getServer() { return server; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return enabled; }
    protected File getFile() { return file; }
    protected final ClassLoader getClassLoader() { return getClass().getClassLoader(); }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) onEnable();
            else onDisable();
        }
    }

    @Override
    public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        try {
            ClassLoader loader = getClassLoader();
            URL url = loader instanceof PluginClassLoader ? ((PluginClassLoader) loader).findResource(filename) : loader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Bukkit lowercases the name and also tries the plugin-prefixed "name:command" form; this stub
     * does neither.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public String toString() { return description.getFullName(); }
}
