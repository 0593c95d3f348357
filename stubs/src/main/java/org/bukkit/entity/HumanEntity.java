// Stand-in for the Bukkit API: org.bukkit.entity.HumanEntity.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();
    InventoryView openInventory(Inventory inventory);
    InventoryView getOpenInventory();
    void closeInventory();
    @Deprecated
    ItemStack getItemInHand();
}
