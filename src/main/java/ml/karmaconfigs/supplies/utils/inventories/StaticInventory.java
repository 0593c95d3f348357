package ml.karmaconfigs.supplies.utils.inventories;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.Supply;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static inventory
 */
public final class StaticInventory implements InventoryHolder, Supplies {

    private final Inventory inventory;
    private final Location location;
    private final Supply supply;

    private final static Set<StaticInventory> inventories = ConcurrentHashMap.newKeySet();
    private final static Map<Inventory, StaticInventory> inv_to_static = new ConcurrentHashMap<>();
    private final static Map<StaticInventory, Inventory> static_to_inv = new ConcurrentHashMap<>();

    /**
     * Initialize the static inventory
     *
     * @param block  the related location
     * @param caller the supply by who the inventory is being builder for
     */
    public StaticInventory(final Block block, final Supply caller) {
        location = block.getLocation();
        supply = caller;

        // Unlike the crate title, every remaining "-" becomes a space after the colour markers are
        // restored.
        inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor(caller.getName().replace("-color-", "&").replace("-", " ")));
    }

    /**
     * Set the inventory contents
     *
     * @param contents the inventory contents
     */
    public final void setContents(final ItemStack... contents) {
        // Missing trailing entries in contents throw ArrayIndexOutOfBounds, and like null or AIR
        // entries they are filled with a black pane tagged "empty".
        for (int i = 0; i < inventory.getSize(); i++) {
            try {
                ItemStack item = contents[i];
                if (item == null || item.getType().equals(Material.AIR)) {
                    ItemStack empty_slot = black_pane();
                    ItemMeta meta = empty_slot.getItemMeta();

                    assert meta != null;
                    meta.setDisplayName(" ");
                    empty_slot.setItemMeta(meta);

                    LoreLocalizer localizer = new LoreLocalizer(empty_slot);
                    empty_slot = localizer.setItemLocalizer("empty");
                    inventory.setItem(i, empty_slot);
                } else {
                    inventory.setItem(i, item);
                }
            } catch (Throwable ex) {
                ItemStack empty_slot = black_pane();
                ItemMeta meta = empty_slot.getItemMeta();

                assert meta != null;
                meta.setDisplayName(" ");
                empty_slot.setItemMeta(meta);

                LoreLocalizer localizer = new LoreLocalizer(empty_slot);
                empty_slot = localizer.setItemLocalizer("empty");
                inventory.setItem(i, empty_slot);
            }
        }

        // Only set after contents are filled, so an inventory whose contents were never set is not
        // findable through the lookups in external.
        inv_to_static.put(inventory, this);
        static_to_inv.put(this, inventory);
        // An inventory registered again at the same location replaces the earlier one, which is
        // dropped from the lookups too, so the location lookup finds the newest contents and the
        // falls, which register one each tick, keep no more than one per location. The
        // collections are safe for the fall tasks of several supplies that run at once.
        for (StaticInventory other : inventories) {
            if (other != this && other.location.equals(location)) {
                inventories.remove(other);
                inv_to_static.remove(other.inventory);
                static_to_inv.remove(other);
            }
        }
        inventories.add(this);
    }

    /**
     * Get the inventory location
     *
     * @return the related location
     */
    public final Location getLocation() {
        return location;
    }

    /**
     * Get the inventory related supply
     *
     * @return the inventory related supply
     */
    public final Supply getSupply() {
        return supply;
    }

    /**
     * Gets the inventory associated
     * with this InventoryHolder
     *
     * @return Associated inventory
     */
    @Override
    public @NotNull Inventory getInventory() {
        // Falls back to the own field before setContents has registered this inventory.
        return static_to_inv.getOrDefault(this, inventory);
    }

    public interface external {
        /**
         * Get the registered static inventory
         * at the location
         *
         * @param location the inventory location
         * @return the location inventory
         */
        @Nullable
        static StaticInventory getFromLocation(final Location location) {
            for (StaticInventory inventory : inventories) {
                // Linear scan using exact Location equality, including world and coordinates; the
                // first match in set order wins.
                if (inventory.getLocation().equals(location))
                    return inventory;
            }

            return null;
        }

        /**
         * Get the inventory location
         *
         * @param inventory the inventory from which
         *                  get the location
         * @return the inventory location
         */
        @Nullable
        static Location getFromInventory(final Inventory inventory) {
            if (inventory.getHolder() instanceof StaticInventory) {
                // A StaticInventory-held inventory that was never passed to setContents, or that was
                // replaced at its location, has no map entry, which makes this line throw a
                // NullPointerException.
                return inv_to_static.getOrDefault(inventory, null).getLocation();
            }

            return null;
        }
    }

    /**
     * Black stained glass pane
     *
     * @return the black stained glass pane
     */
    private static ItemStack black_pane() {
        try {
            return new ItemStack(Material.BLACK_STAINED_GLASS_PANE, 1);
        } catch (Throwable ex) {
            // Falls back to the legacy pane with data value 15 on servers where the newer material
            // name is absent.
            return new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) 15);
        }
    }
}
