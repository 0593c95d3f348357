// Stand-in server: the metadata kept on a block, an entity or a world.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class MetaStore {
    private final Map<String, Map<Plugin, MetadataValue>> map = new ConcurrentHashMap<>();

    public void set(String key, MetadataValue value) {
        if (value == null || value.getOwningPlugin() == null) throw new IllegalArgumentException("Metadata value needs an owning plugin");
        map.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(value.getOwningPlugin(), value);
    }

    /**
     * The stub returns a fresh mutable list, while Bukkit's metadata store returns an unmodifiable
     * one.
     */
    public List<MetadataValue> get(String key) {
        Map<Plugin, MetadataValue> m = map.get(key);
        return m == null ? new ArrayList<MetadataValue>() : new ArrayList<>(m.values());
    }

    public boolean has(String key) {
        Map<Plugin, MetadataValue> m = map.get(key);
        return m != null && !m.isEmpty();
    }

    public void remove(String key, Plugin owner) {
        Map<Plugin, MetadataValue> m = map.get(key);
        if (m != null) m.remove(owner);
    }

    public void removeAll(Plugin owner) {
        for (Map<Plugin, MetadataValue> m : map.values()) m.remove(owner);
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Map<Plugin, MetadataValue>> e : map.entrySet())
            for (MetadataValue v : e.getValue().values()) out.add(e.getKey() + "=" + v.asString() + " (" + v.getOwningPlugin().getName() + ")");
        java.util.Collections.sort(out);
        return out;
    }
}
