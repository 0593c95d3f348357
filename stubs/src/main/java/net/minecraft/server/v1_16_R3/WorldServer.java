// Stand-in server: the NMS world behind CraftWorld.getHandle() (tile entities, block actions opening chest lids).
package net.minecraft.server.v1_16_R3;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;

public class WorldServer {
    private final CraftWorld world;

    public WorldServer(CraftWorld world) {
        this.world = world;
    }

    public CraftWorld getWorld() { return world; }

    private Material type(BlockPosition p) { return world.getBlockAt(p.getX(), p.getY(), p.getZ()).getType(); }

    /**
     * Only ender chests give a tile entity here; the real world returns any block entity, chests
     * included.
     */
    public Object getTileEntity(BlockPosition position) {
        return type(position) == Material.ENDER_CHEST ? new TileEntityEnderChest(this, position) : null;
    }

    public void playBlockAction(BlockPosition position, Block block, int action, int param) {
        Material m = type(position);
        if (action == 1 && m == block.getMaterial() && (m == Material.ENDER_CHEST || m == Material.CHEST || m == Material.TRAPPED_CHEST))
            world.setLidOpen(position.getX(), position.getY(), position.getZ(), param > 0);
    }
}
