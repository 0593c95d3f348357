// Stand-in for HolographicDisplays: the plugin; hides holograms from joining players they are not shown to.
package com.gmail.filoghost.holographicdisplays;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class HolographicDisplays extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        for (StandHologram hologram : StandHologram.LIVE) {
            hologram.refresh(event.getPlayer());
        }
    }

    @Override
    public void onDisable() {
        for (StandHologram hologram : StandHologram.LIVE) {
            hologram.delete();
        }
    }
}
