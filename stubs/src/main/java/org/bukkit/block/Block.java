// Stand-in for the Bukkit API: org.bukkit.block.Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Location getLocation();
    Block getRelative(BlockFace face);
}
