// Stand-in for the Bukkit API: org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isDead();
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    boolean hasGravity();
    void setGravity(boolean gravity);
    void setVelocity(Vector velocity);
    void setTicksLived(int ticks);
    BlockFace getFacing();
}
