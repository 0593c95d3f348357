/*
 * Builds a 54-slot chest view listing every other known crate, so a player can mark crates as
 * brothers of the crate being managed. The constructor snapshots the crate list once, leaving out
 * the managed crate by id. openPage then fills one page with ender chest icons whose lore shows
 * each crate's id and brother state. Each icon carries a localizer tag made of the click action
 * and the crate id.
 */
package ml.karmaconfigs.supplies.utils.inventories;

import java.util.ArrayList;
import java.util.List;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Crate brothers list
 * (InventoryHolder)
 */
public final class CrateListInventory implements InventoryHolder, Supplies {

    private final Player player;
    private final Crate crate;
    /**
     * Snapshot taken at construction; crates added or removed afterwards are not seen by this
     * instance.
     */
    private final List<Crate> crates = new ArrayList<>();
    private final Inventory inventory;

    /**
     * Initialize the crate brothers list
     *
     * @param _player the player managing the brothers
     * @param managing the crate whose brothers are managed
     */
    public CrateListInventory(final Player _player, final Crate managing) {
        player = _player;
        crate = managing;

        // Compared by id, so the managed crate never lists itself as a possible brother.
        for (Crate other : Crate.manager.getCrates()) {
            if (other.getId() != crate.getId())
                crates.add(other);
        }

        inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor("&7Manage brothers"));
    }

    /**
     * Show a list page to the player
     *
     * @param page the page
     */
    public final void openPage(final int page) {
        inventory.clear();

        // A page uses all 54 slots and places no navigation items; page 1 starts at index 54, so
        // 60 crates leave page 1 with 6 icons.
        for (int slot = 0; slot < inventory.getSize() && page * inventory.getSize() + slot < crates.size(); slot++) {
            Crate other = crates.get(page * inventory.getSize() + slot);
            boolean brother = crate.isBrother(other);
            ItemStack item = new ItemStack(Material.ENDER_CHEST, 1);

            ItemMeta meta = item.getItemMeta();
            assert meta != null;
            // The -random- marker is dropped and -color- becomes the & color code before colors
            // are translated.
            meta.setDisplayName(StringUtils.toColor(other.getName().replace("-random-", "").replace("-color-", "&")));
            List<String> lore = new ArrayList<>();
            lore.add(" ");
            lore.add(StringUtils.toColor("&7Id: &b" + other.getId()));
            lore.add(StringUtils.toColor("&7Brother: &b" + brother));
            lore.add(" ");
            lore.add(StringUtils.toColor(brother ? "&cClick to remove this brother" : "&aClick to add this brother"));
            meta.setLore(lore);
            item.setItemMeta(meta);

            LoreLocalizer localizer = new LoreLocalizer(item);
            // The tag is the action followed directly by the id, e.g. add_brother7 for crate 7
            // when it is not yet a brother.
            item = localizer.setItemLocalizer((brother ? "del_brother" : "add_brother") + other.getId());
            inventory.setItem(slot, item);
        }

        player.openInventory(inventory);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
