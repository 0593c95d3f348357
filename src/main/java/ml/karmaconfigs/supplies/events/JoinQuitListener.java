package ml.karmaconfigs.supplies.events;

import ml.karmaconfigs.supplies.utils.HoloManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Join/quit listener
 */
public final class JoinQuitListener implements Listener {

    /**
     * Add the player into the hologram manager
     *
     * @param e the join event
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void onJoin(final PlayerJoinEvent e) {
        // Runs at LOWEST priority so the player is registered before other join handlers that may
        // use holograms.
        HoloManager.addPlayer(e.getPlayer());
    }

    /**
     * Destroy a player hologram if
     * it was created
     *
     * @param e the quit event
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void onQuit(final PlayerQuitEvent e) {
        // Also at LOWEST, so the player is removed from the hologram manager early in quit
        // handling.
        HoloManager.removePlayer(e.getPlayer());
    }
}
