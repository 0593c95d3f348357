package ml.karmaconfigs.supplies.utils;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lore localizer
 */
public final class LoreLocalizer {

    private final ItemStack item;

    public LoreLocalizer(final ItemStack _item) {
        item = _item;
    }

    /**
     * Sets the item localizer
     *
     * @param localizer the localizer
     * @return the set item
     */
    public final ItemStack setItemLocalizer(final String localizer) {
        // getItemMeta can return null for some materials, such as air; that is not checked before
        // the call below.
        ItemMeta meta = item.getItemMeta();

        meta.setLocalizedName(localizer);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Get the item localizer
     *
     * @return the item localizer
     */
    public final String getLocalizer() {
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();

            if (meta.hasLocalizedName()) {
                return meta.getLocalizedName();
            }
        }

        // An empty string means either no meta or no localized name; the two cases can't be told
        // apart.
        return "";
    }
}
