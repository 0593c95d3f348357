/*
 * Builds a 27-slot inventory for one crate, titled from the crate's stored name and filled with
 * lime glass panes named "CLICK TO REVEAL!". The inventory holds this object, and getCrate hands
 * the crate back to code that receives the inventory.
 */
package ml.karmaconfigs.supplies.utils.inventories;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public final class CrateInventory implements InventoryHolder, Supplies {

    private final Inventory inventory;
    private final Crate crate;

    /**
     * Initialize the crate inventory
     *
     * @param owner the crate owner
     */
    public CrateInventory(final Crate owner) {
        crate = owner;
        // Crate.setName stores "&u" as "-random-" and "&" as "-color-". This drops the first and
        // turns the second back, so "-color-8Crate#-color-3" becomes "&8Crate#&3" before
        // colouring.
        inventory = plugin.getServer().createInventory(this, 27, StringUtils.toColor(crate.getName().replace("-random-", "").replace("-color-", "&")));

        // Each slot gets a fresh pane, so no ItemStack object is shared between slots.
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack glass = new ItemStack(Material.LIME_STAINED_GLASS_PANE, 1);
            ItemMeta meta = glass.getItemMeta();

            assert meta != null;
            meta.setDisplayName(StringUtils.toColor("&bCLICK TO REVEAL!"));
            glass.setItemMeta(meta);

            LoreLocalizer localizer = new LoreLocalizer(glass);
            // The stack returned by the localizer replaces the pane, and that returned stack is
            // what the slot receives.
            glass = localizer.setItemLocalizer("random_item");
            inventory.setItem(i, glass);
        }
    }

    /**
     * Get the crate instance
     *
     * @return the crate instance
     */
    public final Crate getCrate() {
        return crate;
    }

    /**
     * Gets the inventory associated
     * with this InventoryHolder
     *
     * @return Associated inventory
     */
    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
