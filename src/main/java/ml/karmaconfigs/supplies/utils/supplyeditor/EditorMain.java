/*
 * Builds a 54-slot editor menu for one supply and fills fixed slots with buttons for info,
 * contents, auto drops, name, lore, price and removal. The constructor creates the inventory
 * empty, so loadEditor must run before the menu shows any buttons. updateName swaps in a new
 * inventory with a fresh title and copies every slot across. A static map, shared by every
 * EditorMain, links each player's UUID to the StaticInventoryEditor set for them.
 */
package ml.karmaconfigs.supplies.utils.supplyeditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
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
 * Supply editor main menu
 * (InventoryHolder)
 */
public final class EditorMain implements InventoryHolder, Supplies {

    /**
     * Not final because updateName replaces it; a reference taken from getInventory before that
     * call still points to the old inventory and old title.
     */
    private Inventory inventory;
    private final Supply supply;

    /**
     * Static, so an editor registered through one EditorMain is also returned by getEditor on any
     * other. Keyed by player UUID, so each player holds at most one editor.
     */
    private final static HashMap<UUID, StaticInventoryEditor> inventory_editors = new HashMap<>();

    /**
     * Initialize the editor main menu
     * it will generate an empty inventory
     * without items
     *
     * @param _supply the supply that will be edited
     */
    public EditorMain(final Supply _supply) {
        supply = _supply;

        // The order of the replaces matters. For "-color-cRed-Box", "-color-" becomes "&" first,
        // giving "&cRed-Box", then "-" becomes a space, giving "&cRed Box" before colouring.
        // Swapping the two would turn "-color-" into " color " so it would never match. Passing
        // this as holder makes the inventory's getHolder return this EditorMain.
        inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor(
                supply.getName().replace("-color-", "&").replace("-", " ")));
    }

    /**
     * Load the supply editor, it will
     * put all the item to edit the
     * supply that the class has
     */
    public final void loadEditor() {
        ItemStack general_info = new ItemStack(Material.PAPER, 1);
        ItemStack item_editor = new ItemStack(Material.CHEST, 1);
        // The pane colour reflects auto drop as it is when loadEditor runs; the pane changes only
        // if loadEditor runs again.
        ItemStack toggle_drops = getGlassPane(supply.isAutoDrop());
        ItemStack edit_name = new ItemStack(Material.NAME_TAG, 1);
        ItemStack edit_lore = new ItemStack(Material.BOOK, 1);
        ItemStack edit_price = new ItemStack(Material.GOLD_INGOT, 1);
        ItemStack remove_supply = new ItemStack(Material.LAVA_BUCKET, 1);

        //General info
        ItemMeta infoMeta = general_info.getItemMeta();
        // The assert is checked only when assertions are enabled; otherwise a null meta fails at
        // setDisplayName.
        assert infoMeta != null;
        infoMeta.setDisplayName(StringUtils.toColor("&7Supply info"));

        // The info lore starts from the supply's own lore lines, then a blank separator and the
        // summary fields follow them.
        List<String> infoLore = supply.getLore();
        infoLore.add(" ");
        infoLore.add(StringUtils.toColor("&7Name: &r" + supply.getName().replace("-color-", "&").replace("-", " ")));
        infoLore.add(StringUtils.toColor("&7UUID: &b" + supply.getUniqueId()));
        infoLore.add(StringUtils.toColor("&7Items: &b" + supply.getContents().length));
        infoLore.add(StringUtils.toColor("&7Drops: &b" + supply.isAutoDrop()));
        infoLore.add(StringUtils.toColor("&7Price: &b" + supply.getPrice()));

        infoMeta.setLore(infoLore);
        general_info.setItemMeta(infoMeta);

        //Item Editor
        ItemMeta editorMeta = item_editor.getItemMeta();
        assert editorMeta != null;
        editorMeta.setDisplayName(StringUtils.toColor("&7Edit contents"));

        item_editor.setItemMeta(editorMeta);
        LoreLocalizer editorLocalizer = new LoreLocalizer(item_editor);
        // The key is a prefix plus the name with "-color-" removed, not turned into "&":
        // "-color-cRed" gives "edit_contents_oncRed". The stack returned by setItemLocalizer
        // replaces the local one, and that returned stack is what goes into slot 20.
        item_editor = editorLocalizer.setItemLocalizer("edit_contents_on" + supply.getName().replace("-color-", ""));

        //Toggle Drops
        ItemMeta dropsMeta = toggle_drops.getItemMeta();
        assert dropsMeta != null;
        dropsMeta.setDisplayName(StringUtils.toColor("&7Auto drops"));

        List<String> dropsLore = new ArrayList<>();
        dropsLore.add(" ");
        dropsLore.add(StringUtils.toColor("&7Toggle auto world drops"));
        dropsLore.add(StringUtils.toColor("&7for this supply."));
        dropsLore.add(StringUtils.toColor("&7Current value: &b" + supply.isAutoDrop()));

        dropsMeta.setLore(dropsLore);
        toggle_drops.setItemMeta(dropsMeta);
        LoreLocalizer dropsLocalizer = new LoreLocalizer(toggle_drops);
        toggle_drops = dropsLocalizer.setItemLocalizer("toggle_drops_on" + supply.getName().replace("-color-", ""));

        //Edit name
        ItemMeta nameMeta = edit_name.getItemMeta();
        assert nameMeta != null;
        nameMeta.setDisplayName(StringUtils.toColor("&7Change name"));

        List<String> nameLore = new ArrayList<>();
        nameLore.add(" ");
        nameLore.add(StringUtils.toColor("&7Change the supply name."));
        nameLore.add(" ");
        // "-color-" is dropped and any remaining codes are stripped, but dashes stay, so this name
        // can differ from the menu title.
        nameLore.add(StringUtils.toColor("&7Current name: &b" + StringUtils.stripColor(supply.getName().replace("-color-", ""))));
        nameLore.add(StringUtils.toColor("&cBY DOING THAT YOU WILL ALSO"));
        nameLore.add(StringUtils.toColor("&cCHANGE SUPPLY UUID DEPENDING ON"));
        nameLore.add(StringUtils.toColor("&cTHE NEW NAME."));

        nameMeta.setLore(nameLore);
        edit_name.setItemMeta(nameMeta);
        LoreLocalizer nameLocalizer = new LoreLocalizer(edit_name);
        edit_name = nameLocalizer.setItemLocalizer("change_name_for" + supply.getName().replace("-color-", ""));

        //Edit lore
        ItemMeta loreMeta = edit_lore.getItemMeta();
        assert loreMeta != null;
        loreMeta.setDisplayName(StringUtils.toColor("&7Change lore"));

        List<String> editLoreLines = new ArrayList<>();
        editLoreLines.add(" ");
        editLoreLines.add(StringUtils.toColor("&7Change the supply lore."));
        editLoreLines.add(" ");
        editLoreLines.add(StringUtils.toColor("&7Current lore:"));
        // The supply lore goes under the "Current lore:" header, one line per entry, in its stored
        // order.
        editLoreLines.addAll(supply.getLore());

        loreMeta.setLore(editLoreLines);
        edit_lore.setItemMeta(loreMeta);
        LoreLocalizer loreLocalizer = new LoreLocalizer(edit_lore);
        edit_lore = loreLocalizer.setItemLocalizer("change_lore_for" + supply.getName().replace("-color-", ""));

        //Edit price
        ItemMeta priceMeta = edit_price.getItemMeta();
        assert priceMeta != null;
        priceMeta.setDisplayName(StringUtils.toColor("&7Change price"));

        List<String> priceLore = new ArrayList<>();
        priceLore.add(" ");
        priceLore.add(StringUtils.toColor("&7Change the supply price."));
        priceLore.add(" ");
        priceLore.add(StringUtils.toColor("&7Current price: &b" + supply.getPrice()));

        priceMeta.setLore(priceLore);
        edit_price.setItemMeta(priceMeta);
        LoreLocalizer priceLocalizer = new LoreLocalizer(edit_price);
        edit_price = priceLocalizer.setItemLocalizer("change_price_on" + supply.getName().replace("-color-", ""));

        //Remove supply
        ItemMeta removeMeta = remove_supply.getItemMeta();
        assert removeMeta != null;
        removeMeta.setDisplayName(StringUtils.toColor("&7Remove supply"));

        List<String> removeLore = new ArrayList<>();
        removeLore.add(" ");
        removeLore.add(StringUtils.toColor("&cRemove the supply, FOR EVER."));
        removeLore.add(StringUtils.toColor("&cTHIS ACTION CAN'T BE UNDONE"));

        removeMeta.setLore(removeLore);
        remove_supply.setItemMeta(removeMeta);
        LoreLocalizer removeLocalizer = new LoreLocalizer(remove_supply);
        remove_supply = removeLocalizer.setItemLocalizer("remove_supply" + supply.getName().replace("-color-", ""));

        // In the 9-wide grid, slot 4 is the top-row centre, 20 and 24 are row 2 at columns 2 and
        // 6, 38 and 42 are row 4 at the same columns, 49 is the bottom-row centre and 53 is the
        // bottom-right corner.
        inventory.setItem(4, general_info);
        inventory.setItem(20, item_editor);
        inventory.setItem(24, toggle_drops);
        inventory.setItem(38, edit_name);
        inventory.setItem(42, edit_lore);
        inventory.setItem(49, edit_price);
        inventory.setItem(53, remove_supply);
    }

    /**
     * Set the supply editor used by a player
     *
     * @param player the player
     * @param inv the inventory
     */
    public final void setInventoryEditor(final Player player, final StaticInventoryEditor inv) {
        // A later call for the same player replaces the editor stored earlier.
        inventory_editors.put(player.getUniqueId(), inv);
    }

    /**
     * Update the inventory name
     */
    public final void updateName() {
        // Takes a snapshot before the inventory is replaced; empty slots become AIR stacks, so the
        // array holds no nulls.
        ItemStack[] old_contents = new ItemStack[inventory.getSize()];
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);

            if (item == null) {
                item = new ItemStack(Material.AIR);
            }

            old_contents[slot] = item;
        }

        // A new inventory is created because a Bukkit inventory's title is fixed when it is made.
        // It has the same 54 slots, so every index in old_contents is valid in the new one.
        inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor(supply.getName().replace("-color-", "&").replace("-", " ")));
        for (int slot = 0; slot < old_contents.length; slot++) {
            inventory.setItem(slot, old_contents[slot]);
        }
    }

    /**
     * Get the class supply
     *
     * @return the class supply
     */
    public final Supply getSupply() {
        return supply;
    }

    /**
     * Get the editor used by a player
     *
     * @param player the player
     * @return the editor used by the specified player
     */
    public @Nullable final StaticInventoryEditor getEditor(final Player player) {
        // Returns null when no editor has been set for this player's UUID.
        return inventory_editors.getOrDefault(player.getUniqueId(), null);
    }

    /**
     * Get the status glass
     *
     * @param status the status
     * @return the glass
     */
    private ItemStack getGlassPane(final boolean status) {
        // On servers whose Material has no LIME_STAINED_GLASS_PANE or RED_STAINED_GLASS_PANE
        // constant, touching them throws, and the catch builds the older STAINED_GLASS_PANE
        // instead. It picks the colour with a damage value: 5 for true, 14 for false.
        try {
            if (status) {
                return new ItemStack(Material.LIME_STAINED_GLASS_PANE, 1);
            } else {
                return new ItemStack(Material.RED_STAINED_GLASS_PANE, 1);
            }
        } catch (Throwable ex) {
            if (status) {
                return new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) 5);
            } else {
                return new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) 14);
            }
        }
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
