// Stand-in server: the NMS ender chest tile entity.
package net.minecraft.server.v1_16_R3;

public class TileEntityEnderChest {
    private final WorldServer world;
    private final BlockPosition position;

    public TileEntityEnderChest(WorldServer world, BlockPosition position) {
        this.world = world;
        this.position = position;
    }

    public IBlockData getBlock() { return new IBlockData(new Block(world.getWorld().getBlockAt(position.getX(), position.getY(), position.getZ()).getType())); }
}
