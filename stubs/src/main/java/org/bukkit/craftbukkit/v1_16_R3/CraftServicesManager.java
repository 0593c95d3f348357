// Stand-in server: the services manager (e.g. the economy Vault registers).
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public final class CraftServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> l = new ArrayList<>(providers.getOrDefault(service, Collections.<RegisteredServiceProvider<?>>emptyList()));
        l.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        Collections.sort(l);
        providers.put(service, l);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> l = providers.get(service);
        return l == null || l.isEmpty() ? null : (RegisteredServiceProvider<T>) l.get(0);
    }

    /**
     * Removed providers fire no ServiceUnregisterEvent, unlike Bukkit's services manager.
     */
    synchronized void unregisterAll(Plugin plugin) {
        for (Map.Entry<Class<?>, List<RegisteredServiceProvider<?>>> e : providers.entrySet()) {
            List<RegisteredServiceProvider<?>> l = new ArrayList<>(e.getValue());
            l.removeIf(r -> r.getPlugin() == plugin);
            e.setValue(l);
        }
    }
}
