// Stand-in for the Bukkit API: org.bukkit.inventory.meta.ItemMeta.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLocalizedName();
    String getLocalizedName();
    void setLocalizedName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    ItemMeta clone();
}
