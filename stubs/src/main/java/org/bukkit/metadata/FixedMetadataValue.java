// Stand-in for the Bukkit API: org.bukkit.metadata.FixedMetadataValue.
package org.bukkit.metadata;

import java.lang.ref.WeakReference;
import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final WeakReference<Plugin> owner;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        if (owningPlugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        owner = new WeakReference<>(owningPlugin);
        this.value = value;
    }

    @Override public Object value() { return value; }
    @Override public Plugin getOwningPlugin() { return owner.get(); }
    @Override public String asString() { return value == null ? "" : value.toString(); }

    @Override
    public int asInt() {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return Integer.parseInt(asString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean asBoolean() {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        // Other non-null, non-string values give true here only if their string form reads true;
        // Bukkit returns true for all of them.
        return Boolean.parseBoolean(asString());
    }

    @Override
    public String toString() { return asString(); }
}
