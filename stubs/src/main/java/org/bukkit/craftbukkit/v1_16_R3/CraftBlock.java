// Stand-in server: a block of a world, read and changed through the world.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Imitates a world block as a position whose type, block data and metadata are all read from and
 * written to the owning CraftWorld.
 */
public final class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override
    public void setType(Material type) {
        if (!type.isBlock()) throw new IllegalArgumentException("Material " + type + " is not a block");
        // Only the block data at this position is replaced here; nothing updates the neighbouring
        // blocks, whereas Bukkit's setType(Material) also applies physics.
        world.setData(x, y, z, CraftBlockData.of(type));
    }

    @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    @Override public void setBlockData(BlockData data) { world.setData(x, y, z, ((CraftBlockData) data).clone()); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public CraftWorld getWorld() { return world; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }
    @Override public void setMetadata(String key, MetadataValue value) { world.blockMeta(x, y, z, true).set(key, value); }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        MetaStore m = world.blockMeta(x, y, z, false);
        return m == null ? new java.util.ArrayList<MetadataValue>() : m.get(key);
    }

    @Override
    public boolean hasMetadata(String key) {
        MetaStore m = world.blockMeta(x, y, z, false);
        return m != null && m.has(key);
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        MetaStore m = world.blockMeta(x, y, z, false);
        if (m != null) m.remove(key, owningPlugin);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
    }

    @Override
    public int hashCode() { return ((y << 24 ^ x) << 12 ^ z) ^ world.hashCode(); }

    @Override
    public String toString() { return "CraftBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}"; }
}
