/*
 * Builds a 45-slot menu for one crate that shows its details and offers buttons to rename it, set
 * its supply, manage its brothers and remove it. The constructor creates an empty inventory titled
 * with the crate name, and loadEditor must be called to fill it. updateName swaps in a freshly
 * titled inventory and carries the items over. This editor is the inventory's holder, so an open
 * inventory leads back here and, through getCrate, to the crate.
 */
package ml.karmaconfigs.supplies.utils.crateeditor;

import java.util.ArrayList;
import java.util.List;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public final class CrateEditor implements InventoryHolder, Supplies {

    private final Crate crate;
    /**
     * Not final because updateName replaces it; anyone still holding the earlier Inventory object
     * keeps the old one.
     */
    private Inventory inventory;

    public CrateEditor(final Crate managing) {
        crate = managing;

        // The title drops "-random-" entirely and turns "-color-" into "&" before toColor runs, so
        // a stored name "-color-bMy Crate" reaches toColor as "&bMy Crate".
        inventory = plugin.getServer().createInventory(this,
                45, StringUtils.toColor(crate.getName().replace("-random-", "").replace("-color-", "&")));
    }

    /**
     * Load the crate editor inventory
     */
    public final void loadEditor() {
        ItemStack general_info = new ItemStack(Material.PAPER, 1);
        ItemStack edit_name = new ItemStack(Material.NAME_TAG, 1);
        ItemStack set_supply = new ItemStack(Material.ENDER_CHEST, 1);
        ItemStack add_brother = new ItemStack(Material.CHEST, 1);
        ItemStack remove_crate = new ItemStack(Material.LAVA_BUCKET, 1);

        ItemMeta meta = general_info.getItemMeta();
        assert meta != null;
        meta.setDisplayName(StringUtils.toColor("&7Crate info"));
        List<String> lore = new ArrayList<>();
        lore.add(" ");
        // Uses the same cleanup as the constructor title, so "-random-" markers never appear in
        // the info lore.
        lore.add(StringUtils.toColor("&7Name: &b" + crate.getName().replace("-random-", "").replace("-color-", "&")));
        lore.add(StringUtils.toColor("&7Id: &b" + crate.getId()));
        lore.add(" ");
        lore.add(StringUtils.toColor("&7Has brothers: &b" + crate.hasBrothers()));
        if (crate.hasBrothers()) {
            lore.add(StringUtils.toColor("&7Brothers: &b" + crate.getBrothers(crate.getId()).size()));

            // A non-null main means this crate follows another crate, and that crate's world and
            // exact X, Y and Z are listed. A crate with brothers but no main is shown as being the
            // main one itself.
            if (crate.getMain() != null) {
                Location mainLoc = crate.getMain().getLocation();

                lore.add(StringUtils.toColor("&7Main location: &b" +mainLoc.getWorld().getName() + "&f, &bX=&3" + mainLoc.getX() +
                        "&f, &bY=&3" + mainLoc.getY() + "&f, &bZ=&3" + mainLoc.getZ()));
            } else {
                lore.add(StringUtils.toColor("&7Main location: &b&oThis"));
            }
        }
        lore.add(" ");
        // Both supply lines fall back to "NONE" when no supply owns the crate. Only "-color-" is
        // converted in the supply name.
        lore.add(StringUtils.toColor("&7Supply: &b" + (crate.getOwningSupply() != null ? crate.getOwningSupply().getName().replace("-color-", "&") : "NONE")));
        lore.add(StringUtils.toColor("&7Supply ID: &b" + (crate.getOwningSupply() != null ? crate.getOwningSupply().getUniqueId() : "NONE")));
        meta.setLore(lore);
        general_info.setItemMeta(meta);

        ItemMeta edit_meta = edit_name.getItemMeta();
        assert edit_meta != null;
        edit_meta.setDisplayName(StringUtils.toColor("&7Change name"));
        List<String> edit_lore = new ArrayList<>();
        edit_lore.add(" ");
        edit_lore.add(StringUtils.toColor("&7Change the crate name."));
        edit_meta.setLore(edit_lore);
        edit_name.setItemMeta(edit_meta);
        LoreLocalizer localizer = new LoreLocalizer(edit_name);
        // The item returned by setItemLocalizer replaces the built one. Its key joins the action
        // with the crate id, so crate id 7 gives "change_crate7", and the key differs for each
        // action and each crate.
        edit_name = localizer.setItemLocalizer("change_crate" + crate.getId());

        ItemMeta supply_meta = set_supply.getItemMeta();
        assert supply_meta != null;
        supply_meta.setDisplayName(StringUtils.toColor("&7Set crate supply"));
        List<String> supply_lore = new ArrayList<>();
        supply_lore.add(" ");
        supply_lore.add(StringUtils.toColor("&7Set the crate supply, which will"));
        supply_lore.add(StringUtils.toColor("&7provide the crate with its contents."));
        supply_meta.setLore(supply_lore);
        set_supply.setItemMeta(supply_meta);
        LoreLocalizer supply_localizer = new LoreLocalizer(set_supply);
        set_supply = supply_localizer.setItemLocalizer("set_supply" + crate.getId());

        ItemMeta brother_meta = add_brother.getItemMeta();
        assert brother_meta != null;
        brother_meta.setDisplayName(StringUtils.toColor("&7Manage brothers"));
        List<String> brother_lore = new ArrayList<>();
        brother_lore.add(" ");
        brother_lore.add(StringUtils.toColor("&7Add/remove crate brothers, so they will"));
        brother_lore.add(StringUtils.toColor("&7share contents and keys."));
        brother_meta.setLore(brother_lore);
        add_brother.setItemMeta(brother_meta);
        LoreLocalizer brother_localizer = new LoreLocalizer(add_brother);
        add_brother = brother_localizer.setItemLocalizer("add_brother" + crate.getId());

        ItemMeta remove_meta = remove_crate.getItemMeta();
        assert remove_meta != null;
        remove_meta.setDisplayName(StringUtils.toColor("&7Remove crate"));
        List<String> remove_lore = new ArrayList<>();
        remove_lore.add(" ");
        remove_lore.add(StringUtils.toColor("&cRemove the crate, FOR EVER."));
        remove_lore.add(StringUtils.toColor("&cTHIS ACTION CAN'T BE UNDONE"));
        remove_meta.setLore(remove_lore);
        remove_crate.setItemMeta(remove_meta);
        LoreLocalizer remove_localizer = new LoreLocalizer(remove_crate);
        remove_crate = remove_localizer.setItemLocalizer("remove_crate" + crate.getId());

        // Slot 4 is the middle of the top row of the 5-row, 9-column grid, and the info item goes
        // there in both layouts.
        inventory.setItem(4, general_info);
        // Without a main, all four buttons are placed. Slot 20 is row 3, column 3 (2*9+2); 24 is
        // row 3, column 7; 31 is row 4, column 5; 44 is the last slot. A crate that has a main
        // gets only rename and removal, with removal moved to slot 24.
        if (crate.getMain() == null) {
            inventory.setItem(20, edit_name); inventory.setItem(24, set_supply);
            inventory.setItem(31, add_brother); inventory.setItem(44, remove_crate);
        } else {
            inventory.setItem(20, edit_name); inventory.setItem(24, remove_crate);
        }
    }

    /**
     * Update the title name
     */
    public final void updateName() {
        // The name change is applied by copying every slot, creating a new inventory with the new
        // title and copying the slots back.
        ItemStack[] old_contents = new ItemStack[inventory.getSize()];
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            // Empty slots are stored as AIR, so the copy array holds no nulls.
            if (item == null) {
                item = new ItemStack(Material.AIR);
            }

            old_contents[slot] = item;
        }

        // Unlike the constructor, this replaces "-random-" with StringUtils.randomColor(), so such
        // a name can get a different colour on each call.
        inventory = plugin.getServer().createInventory(this,
                45, StringUtils.toColor(crate.getName().replace("-random-", StringUtils.randomColor()).replace("-color-", "&")));

        // Both inventories have 45 slots, so every copied index fits. This method does not open
        // the new inventory for anyone.
        for (int slot = 0; slot < old_contents.length; slot++) {
            inventory.setItem(slot, old_contents[slot]);
        }
    }

    public final Crate getCrate() {
        return this.crate;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        // After updateName this returns the new inventory.
        return this.inventory;
    }
}
