// Stand-in server: inventories (chests made by plugins, player inventories) and the views that show them.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Imitates inventories as fixed arrays of item stacks, with empty or zero-amount stacks kept as
 * null, and player inventories and views built on the same storage.
 */
public class CraftInventory implements Inventory {
    private final ItemStack[] items;
    private final String title;
    private final InventoryHolder holder;
    final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    public CraftInventory(InventoryHolder holder, int size, String title) {
        items = new ItemStack[size];
        this.title = title;
        this.holder = holder;
    }

    public String getTitle() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override
    public synchronized ItemStack getItem(int index) {
        ItemStack s = items[index];
        if (s != null && (s.getAmount() <= 0 || s.getType().isAir())) s = items[index] = null;
        return s;
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public synchronized ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override
    public synchronized void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            if (add[i] == null) throw new IllegalArgumentException("Item cannot be null");
            int rest = put(add[i], order());
            if (rest > 0) {
                ItemStack r = add[i].clone();
                r.setAmount(rest);
                left.put(i, r);
            }
        }
        return left;
    }

    int[] order() {
        int[] o = new int[items.length];
        for (int i = 0; i < o.length; i++) o[i] = i;
        return o;
    }

    synchronized int put(ItemStack item, int[] slots) {
        int rest = item.getAmount(), max = Math.max(1, item.getType().getMaxStackSize());
        for (int s : slots) {
            ItemStack there = getItem(s);
            if (rest > 0 && there != null && there.isSimilar(item) && there.getAmount() < max) {
                int n = Math.min(rest, max - there.getAmount());
                there.setAmount(there.getAmount() + n);
                rest -= n;
            }
        }
        for (int s : slots) {
            if (rest > 0 && getItem(s) == null) {
                ItemStack c = item.clone();
                c.setAmount(Math.min(rest, max));
                items[s] = c;
                rest -= c.getAmount();
            }
        }
        return rest;
    }

    @Override public synchronized void clear() { Arrays.fill(items, null); }

    @Override
    public String toString() { return "CraftInventory{" + title + "," + items.length + "}"; }

    public static final class PlayerInv extends CraftInventory implements PlayerInventory {
        private volatile int held;

        PlayerInv(HumanEntity owner) {
            // Only the 36 storage slots exist here, with no armour or off-hand slots as in
            // Bukkit's player inventory.
            super(owner, 36, "Inventory");
        }

        @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
        @Override public int getHeldItemSlot() { return held; }

        @Override
        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            held = slot;
        }

        @Override
        public ItemStack getItemInMainHand() {
            ItemStack s = getItem(held);
            return s != null ? s : new ItemStack(Material.AIR);
        }

        @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }

        int[] shiftOrder() {
            int[] o = new int[36];
            for (int i = 0; i < 9; i++) o[i] = 8 - i;
            for (int i = 0; i < 27; i++) o[9 + i] = 35 - i;
            return o;
        }
    }

    public static final class View extends InventoryView {
        private final Inventory top;
        private final PlayerInventory bottom;
        private final HumanEntity player;
        private final String title;

        View(Inventory top, PlayerInventory bottom, HumanEntity player, String title) {
            this.top = top;
            this.bottom = bottom;
            this.player = player;
            this.title = title;
        }

        @Override public Inventory getTopInventory() { return top; }
        @Override public PlayerInventory getBottomInventory() { return bottom; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public String getTitle() { return title; }
    }
}
