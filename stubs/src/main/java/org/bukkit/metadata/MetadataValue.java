// Stand-in for the Bukkit API: org.bukkit.metadata.MetadataValue.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    int asInt();
    boolean asBoolean();
    String asString();
    Plugin getOwningPlugin();
}
