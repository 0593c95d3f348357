// Stand-in for the Bukkit API: org.bukkit.block.data.Directional.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
    BlockFace getFacing();
    void setFacing(BlockFace facing);
}
