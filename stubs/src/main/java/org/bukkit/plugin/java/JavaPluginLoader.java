// Stand-in for the Bukkit API: org.bukkit.plugin.java.JavaPluginLoader (how the server makes and switches plugins).
package org.bukkit.plugin.java;

import java.io.File;
import java.lang.reflect.Constructor;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private JavaPluginLoader() {
    }

    public static JavaPlugin create(Class<? extends JavaPlugin> main, Server server, PluginDescriptionFile description, File dataFolder, File jar) throws Exception {
        PENDING.set(new Object[]{server, description, dataFolder, jar});
        try {
            Constructor<? extends JavaPlugin> constructor = main.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } finally {
            PENDING.remove();
        }
    }

    /**
     * Only flips the flag and runs onEnable or onDisable, while Bukkit's loader also fires
     * PluginEnableEvent or PluginDisableEvent.
     */
    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }

    public static void forget(JavaPlugin plugin) {
        JavaPlugin.INSTANCES.remove(plugin.getClass(), plugin);
    }
}
