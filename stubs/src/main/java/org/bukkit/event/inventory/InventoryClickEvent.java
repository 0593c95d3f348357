// Stand-in for the Bukkit API: org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final int whichSlot;
    private Result result = Result.DEFAULT;

    /**
     * shiftClick is ignored; this stub has no isShiftClick.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick) {
        super(view);
        this.rawSlot = rawSlot;
        whichSlot = view.convertSlot(rawSlot);
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public int getSlot() { return whichSlot; }
    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
    @Override public boolean isCancelled() { return result == Result.DENY; }
    /**
     * False gives DEFAULT here; Bukkit sets ALLOW.
     */
    @Override public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.DEFAULT; }
}
