package ml.karmaconfigs.supplies.utils.inventories;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.KarmaFile;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.Supply;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supply shop
 * (InventoryHolder)
 */
public final class SupplyShopInventory implements InventoryHolder, Supplies {

    private final Player player;
    private final boolean crate_mode;
    /**
     * The supply list is read once, when the shop is built.
     */
    private final Supply[] supplies = Supply.external.getSupplies();
    private final Inventory inventory;
    private int page = 0;

    private final static int page_size = 45;
    private final static HashMap<UUID, SupplyShopInventory> shops = new HashMap<>();

    /**
     * Initialize the supply shop
     *
     * @param _player the player that opens the shop
     * @param crateMode if the shop picks the supply of a crate
     */
    public SupplyShopInventory(final Player _player, final boolean crateMode) {
        player = _player;
        crate_mode = crateMode;

        // Crate mode changes the title and hides prices; the items keep the same "buy_supply"
        // localizer.
        inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor(crate_mode ? "&7Select crate supply" : "&7Supplies shop"));
    }

    /**
     * Show a shop page to the player
     *
     * @param _page the page
     */
    public final void openPage(final int _page) {
        page = _page;
        inventory.clear();

        // Page p shows supplies 45p to 45p + 44; slots 45 to 53 are left for arrows.
        for (int slot = 0; slot < page_size && page * page_size + slot < supplies.length; slot++) {
            Supply supply = supplies[page * page_size + slot];
            ItemStack item = new ItemStack(Material.ENDER_CHEST, 1);

            ItemMeta meta = item.getItemMeta();
            assert meta != null;
            meta.setDisplayName(StringUtils.toColor(supply.getName().replace("-color-", "&")));
            List<String> lore = supply.getLore();
            // The price line is added only in shop mode.
            if (!crate_mode) {
                lore.add(" ");
                lore.add(StringUtils.toColor("&7Price: &b" + supply.getPrice()));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);

            LoreLocalizer localizer = new LoreLocalizer(item);
            // The localizer is "buy_supply" plus the name read from the supply file, not the
            // display name.
            item = localizer.setItemLocalizer("buy_supply" + stored_name(supply));
            inventory.setItem(slot, item);
        }

        if (page > 0)
            inventory.setItem(page_size, arrow("&7Previous page", "back"));
        if (page + 1 < getPages())
            inventory.setItem(53, arrow("&7Next page", "next"));

        // Registered on every open, so the manager returns the page opened last.
        shops.put(player.getUniqueId(), this);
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
     * @return the shop pages
     */
    public final int getPages() {
        // Ceiling division, at least 1: 0 supplies gives 1 page, 90 gives 2, 91 gives 3.
        return Math.max(1, (supplies.length + page_size - 1) / page_size);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public interface manager {

        /**
         * Get the shop a player opened last
         *
         * @param player the player
         * @return the player shop
         */
        @Nullable
        static SupplyShopInventory getInventory(final Player player) {
            // Null when the player never opened a shop.
            return shops.getOrDefault(player.getUniqueId(), null);
        }
    }

    /**
     * Get a page arrow
     *
     * @param name the arrow name
     * @param action the arrow localizer
     * @return the page arrow
     */
    static ItemStack arrow(final String name, final String action) {
        // Arrows carry only a display name and the action as localizer, e.g. "back" or "next".
        ItemStack arrow = new ItemStack(Material.ARROW, 1);
        ItemMeta meta = arrow.getItemMeta();
        assert meta != null;

        meta.setDisplayName(StringUtils.toColor(name));
        arrow.setItemMeta(meta);

        LoreLocalizer localizer = new LoreLocalizer(arrow);
        return localizer.setItemLocalizer(action);
    }

    /**
     * Get the name the supply is stored with
     *
     * @param supply the supply
     * @return the supply stored name
     */
    static String stored_name(final Supply supply) {
        // The file is the supply UUID without dashes plus ".supply", in the "supplies" folder.
        // When it has no Name key, the current name is returned.
        KarmaFile file = new KarmaFile(plugin, supply.getUniqueId().toString().replace("-", "") + ".supply", "supplies");
        return file.getString("Name", supply.getName());
    }
}
