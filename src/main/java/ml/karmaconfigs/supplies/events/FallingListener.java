package ml.karmaconfigs.supplies.events;

import ml.karmaconfigs.supplies.Supplies;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;

/**
 * Supply falling blocks listener
 */
public final class FallingListener implements Listener, Supplies {

    /**
     * Remove the supply falling blocks
     * when they land
     *
     * @param e the entity change block event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onLand(final EntityChangeBlockEvent e) {
        Entity entity = e.getEntity();

        // Only tagged falling blocks are handled: the landing is cancelled so no block is placed,
        // and the entity is removed.
        if (entity.hasMetadata("supply_falling_block")) {
            e.setCancelled(true);
            entity.remove();
        }
    }
}
