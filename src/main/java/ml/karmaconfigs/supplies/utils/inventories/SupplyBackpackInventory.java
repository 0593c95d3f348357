/*
 * Shows a player the supply flares they own in paged 54-slot chest views. The constructor
 * snapshots the player's stored supplies with their counts. openPage fills the top 45 slots with
 * redstone torch icons and sets back and next arrows in slots 45 and 53 when those pages exist. It
 * records this view in a static per-player map so manager.getInventory can return the backpack the
 * player opened last. Arrows and stored names come from the shop inventory's helpers.
 */
package ml.karmaconfigs.supplies.utils.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.user.UserData;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Player flares backpack
 * (InventoryHolder)
 */
public final class SupplyBackpackInventory implements InventoryHolder, Supplies {

    private final Player player;
    /**
     * Supply to flare count pairs, copied from the player's data at construction; later changes to
     * that data are not seen here.
     */
    private final List<Map.Entry<Supply, Integer>> flares;
    private final Inventory inventory;
    /**
     * Zero-based current page, set by each openPage and read back through getPlayerPage.
     */
    private int page = 0;

    private final static int page_size = 45;
    /**
     * The last opened backpack per player; each openPage replaces the entry and this class never
     * removes one.
     */
    private final static HashMap<UUID, SupplyBackpackInventory> backpacks = new HashMap<>();

    /**
     * Initialize the flares backpack
     *
     * @param _player the backpack owner
     */
    public SupplyBackpackInventory(final Player _player) {
        player = _player;
        flares = new ArrayList<>(new UserData(player).getSupplies().entrySet());

        inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor("&7Your flares"));
    }

    /**
     * Show a backpack page to the player
     *
     * @param _page the page
     */
    public final void openPage(final int _page) {
        page = _page;
        inventory.clear();

        // The entry index is page times 45 plus slot, e.g. page 1 slot 3 reads entry 48.
        for (int slot = 0; slot < page_size && page * page_size + slot < flares.size(); slot++) {
            Supply supply = flares.get(page * page_size + slot).getKey();
            int amount = flares.get(page * page_size + slot).getValue();

            ItemStack item = redstone_torch();
            // A stack shows at most 64 items, so larger counts show 64 while the lore still states
            // the full count.
            item.setAmount(Math.min(amount, 64));

            ItemMeta meta = item.getItemMeta();
            assert meta != null;
            meta.setDisplayName(StringUtils.toColor(supply.getName().replace("-color-", "&")));
            List<String> lore = supply.getLore();
            lore.add(" ");
            lore.add(StringUtils.toColor("&7Flares: &b" + amount));
            meta.setLore(lore);
            item.setItemMeta(meta);

            LoreLocalizer localizer = new LoreLocalizer(item);
            // The tag joins take_supply with the name from the supply's stored file, or the supply
            // name when the file has none.
            item = localizer.setItemLocalizer("take_supply" + SupplyShopInventory.stored_name(supply));
            inventory.setItem(slot, item);
        }

        // Slot 45 is the first slot after the 45 icon slots and 53 the last slot of the view, so
        // the arrows never cover an icon.
        if (page > 0)
            inventory.setItem(page_size, SupplyShopInventory.arrow("&7Previous page", "back"));
        if (page + 1 < getPages())
            inventory.setItem(53, SupplyShopInventory.arrow("&7Next page", "next"));

        // Registered before opening, so a lookup made while the view is open finds this instance.
        backpacks.put(player.getUniqueId(), this);
        player.openInventory(inventory);
    }

    /**
     * Get the page the player is in
     *
     * @return the player page
     */
    public final int getPlayerPage() {
        return page;
    }

    /**
     * Get the amount of pages
     *
     * @return the backpack pages
     */
    public final int getPages() {
        // Ceiling division with a floor of one page: 0 flares give 1 page, 45 give 1 and 46 give
        // 2.
        return Math.max(1, (flares.size() + page_size - 1) / page_size);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public interface manager {

        /**
         * Get the backpack a player opened last
         *
         * @param player the player
         * @return the player backpack
         */
        @Nullable
        static SupplyBackpackInventory getInventory(final Player player) {
            // Null when the player has not opened a backpack yet.
            return backpacks.getOrDefault(player.getUniqueId(), null);
        }
    }

    /**
     * Get a redstone torch
     *
     * @return a redstone torch
     */
    private static ItemStack redstone_torch() {
        // REDSTONE_TORCH is tried first; if creating it throws, the item is built from the
        // material named REDSTONE_TORCH_ON.
        try {
            return new ItemStack(Material.REDSTONE_TORCH, 1);
        } catch (Throwable ex) {
            return new ItemStack(Material.valueOf("REDSTONE_TORCH_ON"));
        }
    }
}
