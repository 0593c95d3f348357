// Stand-in for the Bukkit API: org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    @Deprecated
    public ItemStack(Material type, int amount, short damage) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.amount = amount;
        durability = damage;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        if (stack.meta != null) meta = stack.meta.clone();
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        if (meta != null) meta = CraftMetaItem.convert(meta, type);
    }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    @Deprecated public short getDurability() { return durability; }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? CraftMetaItem.forType(type) : meta.clone();
    }

    public boolean hasItemMeta() { return meta != null && !CraftMetaItem.isEmpty(meta); }

    /**
     * A non-null meta on an air stack clears the stored meta and returns false, where Bukkit
     * returns false and keeps the old meta; otherwise this stub always returns true, with no check
     * that the meta applies to the type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null || type.isAir()) {
            meta = null;
            return itemMeta == null;
        }
        meta = CraftMetaItem.convert(itemMeta, type);
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        if (o == null) return false;
        if (o == this) return true;
        return type == o.type && durability == o.durability && hasItemMeta() == o.hasItemMeta() && (!hasItemMeta() || meta.equals(o.meta));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && ((ItemStack) obj).amount == amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
