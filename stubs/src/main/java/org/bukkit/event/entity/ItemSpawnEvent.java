// Stand-in for the Bukkit API: org.bukkit.event.entity.ItemSpawnEvent.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemSpawnEvent extends EntityEvent implements Cancellable {
    private final Location location;
    private boolean cancel;

    public ItemSpawnEvent(Item spawnee) {
        super(spawnee);
        location = spawnee.getLocation();
    }

    @Override public Item getEntity() { return (Item) entity; }
    public Location getLocation() { return location; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
