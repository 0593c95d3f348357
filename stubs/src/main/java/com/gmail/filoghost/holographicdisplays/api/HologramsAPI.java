// Stand-in for HolographicDisplays: where holograms are created.
package com.gmail.filoghost.holographicdisplays.api;

import com.gmail.filoghost.holographicdisplays.StandHologram;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class HologramsAPI {

    private HologramsAPI() {
    }

    public static Hologram createHologram(Plugin plugin, Location location) {
        return new StandHologram(plugin, location);
    }
}
