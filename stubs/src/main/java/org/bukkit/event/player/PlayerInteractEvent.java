// Stand-in for the Bukkit API: org.bukkit.event.player.PlayerInteractEvent.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    protected ItemStack item;
    protected Block blockClicked;
    private Result useClickedBlock;
    private Result useItemInHand;

    /**
     * action and clickedFace are ignored; unlike Bukkit's event, this stub has no getAction or
     * getBlockFace.
     */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        super(who);
        this.item = item;
        blockClicked = clickedBlock;
        useItemInHand = Result.DEFAULT;
        useClickedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
    }

    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return blockClicked; }
    public Result useInteractedBlock() { return useClickedBlock; }
    public void setUseInteractedBlock(Result use) { useClickedBlock = use; }
    public Result useItemInHand() { return useItemInHand; }
    public void setUseItemInHand(Result use) { useItemInHand = use; }

    @Override
    public boolean isCancelled() { return useClickedBlock == Result.DENY; }

    @Override
    public void setCancelled(boolean cancel) {
        setUseInteractedBlock(cancel ? Result.DENY : useClickedBlock == Result.DENY ? Result.DEFAULT : useClickedBlock);
        setUseItemInHand(cancel ? Result.DENY : useItemInHand == Result.DENY ? Result.DEFAULT : useItemInHand);
    }
}
