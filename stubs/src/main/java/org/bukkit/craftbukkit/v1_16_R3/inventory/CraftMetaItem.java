// Stand-in server: item meta (display name, lore, localized name, skull owner).
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName, localizedName;
    private List<String> lore;

    public static ItemMeta forType(Material type) {
        return type == Material.PLAYER_HEAD ? new CraftMetaSkull() : new CraftMetaItem();
    }

    public static ItemMeta convert(ItemMeta meta, Material type) {
        CraftMetaItem from = (CraftMetaItem) meta;
        CraftMetaItem to = (CraftMetaItem) forType(type);
        to.displayName = from.displayName;
        to.localizedName = from.localizedName;
        to.lore = from.lore == null ? null : new ArrayList<>(from.lore);
        if (to instanceof CraftMetaSkull && from instanceof CraftMetaSkull) ((CraftMetaSkull) to).owner = ((CraftMetaSkull) from).owner;
        return to;
    }

    public static boolean isEmpty(ItemMeta meta) {
        CraftMetaItem m = (CraftMetaItem) meta;
        return m.displayName == null && m.localizedName == null && m.lore == null && !(m instanceof CraftMetaSkull && ((CraftMetaSkull) m).owner != null);
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLocalizedName() { return localizedName != null; }
    @Override public String getLocalizedName() { return localizedName == null ? "" : localizedName; }
    @Override public void setLocalizedName(String name) { localizedName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem m = (CraftMetaItem) super.clone();
            if (lore != null) m.lore = new ArrayList<>(lore);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        CraftMetaItem m = (CraftMetaItem) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(localizedName, m.localizedName) && Objects.equals(lore, m.lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, localizedName, lore); }

    @Override
    public String toString() { return "meta{name=" + displayName + ", localized=" + localizedName + ", lore=" + lore + "}"; }

    public static class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
        private String owner;

        @Override public boolean hasOwner() { return owner != null; }
        @Override public String getOwner() { return owner; }

        @Override
        public boolean setOwner(String owner) {
            if (owner != null && owner.length() > 16) return false;
            this.owner = owner;
            return true;
        }

        @Override public CraftMetaSkull clone() { return (CraftMetaSkull) super.clone(); }
        @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((CraftMetaSkull) o).owner); }
        @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
        @Override public String toString() { return super.toString() + "{owner=" + owner + "}"; }
    }
}
