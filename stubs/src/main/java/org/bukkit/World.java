// Stand-in for the Bukkit API: org.bukkit.World.
package org.bukkit;

import java.util.Collection;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LightningStrike;
import org.bukkit.metadata.Metadatable;

public interface World extends Metadatable {
    enum Environment { NORMAL, NETHER, THE_END }

    String getName();
    Environment getEnvironment();
    Location getSpawnLocation();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(Location location);
    Block getHighestBlockAt(Location location);
    Chunk[] getLoadedChunks();
    <T extends Entity> T spawn(Location location, Class<T> clazz) throws IllegalArgumentException;
    FallingBlock spawnFallingBlock(Location location, BlockData data) throws IllegalArgumentException;
    LightningStrike strikeLightning(Location location);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    boolean hasStorm();
    void setStorm(boolean storm);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
