// Stand-in for HolographicDisplays: the hologram the plugin builds line by line.
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.inventory.ItemStack;

public interface Hologram {

    void appendTextLine(String text);

    void appendItemLine(ItemStack item);

    void clearLines();

    void setAllowPlaceholders(boolean allow);

    VisibilityManager getVisibilityManager();

    void delete();
}
