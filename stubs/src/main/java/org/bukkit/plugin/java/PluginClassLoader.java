// Stand-in for the Bukkit API: org.bukkit.plugin.java.PluginClassLoader (one per plugin jar, its own classes first).
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    public PluginClassLoader(File jar, ClassLoader parent) throws MalformedURLException {
        super(new URL[]{jar.toURI().toURL()}, parent);
    }

    /**
     * Bukkit's loader asks the parent first and then other plugins' loaders.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("java.") || name.startsWith("org.bukkit.") || name.startsWith("net.md_5.") || name.startsWith("org.yaml."))
            return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /**
     * Bukkit's PluginClassLoader returns only findResource here, with no fallback to the parent.
     */
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }
}
