// Stand-in for the Bukkit API: org.bukkit.inventory.InventoryView.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract Inventory getBottomInventory();
    public abstract HumanEntity getPlayer();
    public abstract String getTitle();

    public int countSlots() { return getTopInventory().getSize() + getBottomInventory().getSize(); }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int slot = rawSlot - top;
        // Bukkit also remaps crafting and creative views here; this stub only checks for a
        // PlayerInventory bottom.
        if (getBottomInventory() instanceof PlayerInventory) slot = slot >= 27 ? slot - 27 : slot + 9;
        return slot;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }
}
