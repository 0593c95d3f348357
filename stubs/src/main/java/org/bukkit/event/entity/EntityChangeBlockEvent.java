// Stand-in for the Bukkit API: org.bukkit.event.entity.EntityChangeBlockEvent.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
    private final Block block;
    private final BlockData to;
    private boolean cancel;

    public EntityChangeBlockEvent(Entity what, Block block, BlockData to) {
        super(what);
        this.block = block;
        this.to = to;
    }

    public Block getBlock() { return block; }
    public BlockData getBlockData() { return to; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
