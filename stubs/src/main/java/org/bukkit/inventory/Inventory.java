// Stand-in for the Bukkit API: org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items) throws IllegalArgumentException;
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
    void clear();
    InventoryHolder getHolder();
}
