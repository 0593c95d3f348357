// Stand-in server: a 16 x 16 chunk of a world.
package org.bukkit.craftbukkit.v1_16_R3;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Imitates a chunk as a pair of chunk coordinates that passes block lookups to its world.
 */
public final class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x, z;

    CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }
    @Override public Block getBlock(int bx, int y, int bz) { return world.getBlockAt(x << 4 | bx & 15, y, z << 4 | bz & 15); }
    @Override public boolean equals(Object o) { return o instanceof CraftChunk && ((CraftChunk) o).world == world && ((CraftChunk) o).x == x && ((CraftChunk) o).z == z; }
    @Override public int hashCode() { return x * 31 + z; }
    @Override public String toString() { return "CraftChunk{" + world.getName() + "," + x + "," + z + "}"; }
}
