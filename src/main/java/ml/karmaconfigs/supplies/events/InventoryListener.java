/*
 * Reacts to players closing and clicking the plugin's custom menus, and picks the behaviour by the
 * type of the inventory holder. On close, an emptied supply chest has its block cleared and its
 * stored record deleted, a supply editor is released, and a player who is opening a crate gets the
 * crate menu reopened. On click, each menu reads a marker string from the clicked item through
 * LoreLocalizer and acts on it: taking supply items, editing crates and supplies, drawing crate
 * rewards, paging and buying in the shop, and taking flares from the backpack. A purchase runs
 * hasEnough and then charge, which look at the player's own balance first and at bank accounts
 * otherwise. Per-player state is reached through a User built from the player on each event, plus
 * Cache and the static managers.
 */
package ml.karmaconfigs.supplies.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.Sound;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.SoundPlayer;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.MainUtil;
import ml.karmaconfigs.supplies.utils.crateeditor.CrateEditor;
import ml.karmaconfigs.supplies.utils.files.Cache;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.inventories.CrateInventory;
import ml.karmaconfigs.supplies.utils.inventories.CrateListInventory;
import ml.karmaconfigs.supplies.utils.inventories.StaticInventory;
import ml.karmaconfigs.supplies.utils.inventories.SupplyBackpackInventory;
import ml.karmaconfigs.supplies.utils.inventories.SupplyShopInventory;
import ml.karmaconfigs.supplies.utils.supplyeditor.EditorMain;
import ml.karmaconfigs.supplies.utils.supplyeditor.StaticInventoryEditor;
import ml.karmaconfigs.supplies.utils.user.EditorType;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.User;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Inventory listener
 */
public final class InventoryListener implements Listener, Supplies {

    /**
     * Control inventory close event
     *
     * @param e inventory close event
     */
    @SuppressWarnings("ConstantConditions")
    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onInventoryClose(final InventoryCloseEvent e) {
        Inventory inventory = e.getInventory();
        Player player = (Player) e.getPlayer();
        User user = new User(player);

        // While a crate is being opened, none of the other close handling runs and the crate menu
        // is put back instead, so a close does not leave the crate menu shut.
        if (!user.isOpeningCrate()) {
            if (inventory.getHolder() instanceof StaticInventory) {
                // Only an emptied supply chest is removed; a partly looted one keeps its block and
                // record so it can be opened again.
                if (Supplies.isInventoryEmpty(inventory)) {
                    Location location = StaticInventory.external.getFromInventory(inventory);

                    if (location != null) {

                        Block block = location.getBlock();
                        block.setType(Material.AIR);

                        // The location is first tried as a player-placed supply, and only when
                        // delPlayerSupply reports nothing removed is it deleted as a random
                        // supply.
                        if (!Cache.manager.delPlayerSupply(player, location))
                            Cache.manager.delRandomSupply(location);
                    }
                }
            }

            if (inventory.getHolder() instanceof EditorMain) {
                // The editor is released only when no follow-up edit is pending; the name, lore,
                // price and contents actions below set another EditorType before closing the menu,
                // so that close keeps the editor.
                if (user.getEditorType().equals(EditorType.NONE)) {
                    EditorMain editor = user.getEditor();
                    if (editor != null) {
                        // The supply's editing mark is cleared before the editor is dropped from
                        // the user.
                        editor.getSupply().setEditing(null);
                    }
                    user.removeEditor();
                }
            }
        } else {
            CrateInventory crateInv = user.getCrateInventory();
            assert crateInv != null;
            // The reopen is deferred by 10 server ticks (half a second at the normal 20 ticks per
            // second) instead of happening inside the close handler.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> player.openInventory(crateInv.getInventory()), 10);
        }
    }

    /**
     * Handle inventory interaction
     *
     * @param e inventory interaction event
     */
    @SuppressWarnings("ConstantConditions")
    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onInventoryInteract(final InventoryClickEvent e) {
        // Every branch below cancels the click, so items in plugin menus cannot be moved by normal
        // clicks.
        Inventory inventory = e.getInventory();
        Player player = (Player) e.getWhoClicked();

        User user = new User(player);
        Messages messages = new Messages();

        if (inventory.getHolder() instanceof StaticInventory) {
            // Clicking a supply chest that already counts as empty gets the same block and record
            // cleanup as closing it.
            if (Supplies.isInventoryEmpty(e.getInventory())) {
                Location location = StaticInventory.external.getFromInventory(e.getInventory());

                if (location != null) {
                    Block block = location.getBlock();
                    block.setType(Material.AIR);

                    if (!Cache.manager.delPlayerSupply(player, location))
                        Cache.manager.delRandomSupply(location);
                }
            } else {
                ItemStack current = e.getCurrentItem();

                // Only the supply's own slots give items; a click in the player's inventory below
                // takes nothing.
                if (current != null && inventory.equals(e.getClickedInventory())) {
                    LoreLocalizer localizer = new LoreLocalizer(current);
                    String name = localizer.getLocalizer();

                    // A slot that has already been taken holds a pane marked "empty", so clicking
                    // it again gives nothing.
                    if (!name.equals("empty")) {
                        // The item moves only when the player has room; otherwise the slot stays
                        // as it is and nothing is given.
                        if (Supplies.hasAvailableSlots(player.getInventory())) {
                            int slot = e.getSlot();

                            // The taken slot is refilled with a black pane that has a blank name
                            // and the "empty" marker, which is how the check above recognises a
                            // slot that is used up.
                            ItemStack empty_slot = black_pane();
                            ItemMeta meta = empty_slot.getItemMeta();
                            assert meta != null;

                            meta.setDisplayName(" ");
                            empty_slot.setItemMeta(meta);

                            LoreLocalizer empty_localizer = new LoreLocalizer(empty_slot);
                            empty_slot = empty_localizer.setItemLocalizer("empty");

                            inventory.setItem(slot, empty_slot);
                            player.getInventory().addItem(current);
                        }
                    }
                }

                // When the last item has been taken, the block is cleared and the menu closed;
                // that close runs onInventoryClose, which deletes the stored supply record.
                if (Supplies.isInventoryEmpty(inventory)) {
                    Location location = StaticInventory.external.getFromInventory(inventory);

                    if (location != null) {
                        Block block = location.getBlock();
                        block.setType(Material.AIR);

                        player.closeInventory();
                    }
                }

                e.setCancelled(true);
            }
        } else if (inventory.getHolder() instanceof CrateEditor) {
            ItemStack current = e.getCurrentItem();
            CrateEditor editor = user.getCrateEditor();

            // The marker defaults to "" so that a click on an empty slot matches none of the
            // prefixes below.
            String localizer = "";

            if (current != null) {
                LoreLocalizer lore_loc = new LoreLocalizer(current);
                localizer = lore_loc.getLocalizer();
            }

            // Actions need a crate editor bound to the user and holding a crate; without one the
            // click is only cancelled.
            if (editor != null) {
                if (editor.getCrate() != null) {
                    if (localizer.startsWith("change_crate")) {
                        // After the menu closes, the new crate name is expected in chat, keyed by
                        // the CRATE_NAME editor type.
                        user.setEditor(EditorType.CRATE_NAME);
                        player.closeInventory();

                        user.send(MessageType.CHAT, messages.prefix() + messages.changeName(), false);
                    } else if (localizer.startsWith("set_supply")) {
                        user.setEditor(EditorType.CRATE_SUPPLY);
                        player.closeInventory();

                        // With CRATE_SUPPLY set, a buy_supply click in this shop assigns the
                        // supply to the crate instead of charging for it (see the shop branch).
                        SupplyShopInventory shop = new SupplyShopInventory(player, true);
                        shop.openPage(0);
                    } else if (localizer.startsWith("add_brother")) {
                        user.setEditor(EditorType.CRATE_BROTHER);
                        player.closeInventory();

                        CrateListInventory list = new CrateListInventory(player, editor.getCrate());
                        list.openPage(0);
                    } else if (localizer.startsWith("remove_crate")) {
                        user.setEditor(EditorType.NONE);
                        // Removal also clears the block at the crate's location and its crateBlock
                        // metadata.
                        editor.getCrate().destroy();

                        player.closeInventory();

                        editor.getCrate().getLocation().getBlock().setType(Material.AIR);
                        editor.getCrate().getLocation().getBlock().removeMetadata("crateBlock", plugin);

                        user.send(MessageType.CHAT, messages.prefix() + messages.crateRemoved(), false);
                    }
                }
            }

            e.setCancelled(true);
        } else if (inventory.getHolder() instanceof CrateListInventory) {
            ItemStack current = e.getCurrentItem();
            CrateEditor editor = user.getCrateEditor();

            String localizer = "";

            if (current != null) {
                LoreLocalizer lore_loc = new LoreLocalizer(current);
                localizer = lore_loc.getLocalizer();
            }

            if (editor != null) {
                if (editor.getCrate() != null) {
                    if (localizer.startsWith("add_brother")) {
                        // The marker is the prefix followed by a crate id, for example
                        // "add_brother12" gives 12; parseInt sits outside the try, so a suffix
                        // that is not a number throws out of the handler.
                        int id = Integer.parseInt(localizer.replace("add_brother", ""));
                        try {
                            // Any failure while loading or linking is printed, and the editor type
                            // is then left as it was.
                            Crate crate = new Crate(id);
                            // The chosen crate is linked in both directions: it records the edited
                            // crate as its main, and the edited crate lists it as a brother.
                            crate.setMain(editor.getCrate());

                            editor.getCrate().addBrother(crate);
                            // The editor is rebuilt before it is reopened, so the menu shows the
                            // new link.
                            editor.loadEditor();

                            player.closeInventory();
                            player.openInventory(editor.getInventory());

                            user.setEditor(EditorType.NONE);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    } else if (localizer.startsWith("del_brother")) {
                        int id = Integer.parseInt(localizer.replace("del_brother", ""));
                        try {
                            Crate crate = new Crate(id);
                            crate.delBrother();

                            editor.loadEditor();

                            player.closeInventory();
                            player.openInventory(editor.getInventory());

                            user.setEditor(EditorType.NONE);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            e.setCancelled(true);
        } else if (inventory.getHolder() instanceof EditorMain) {
            ItemStack current = e.getCurrentItem();
            EditorMain editor = user.getEditor();

            // Each marker is tested with its own if and not else-if; since every marker matches
            // only one prefix, a click runs one action.
            if (current != null && editor != null) {
                LoreLocalizer lore_loc = new LoreLocalizer(current);
                String localizer = lore_loc.getLocalizer();

                if (localizer.startsWith("edit_contents_on")) {
                    Supply supply = editor.getSupply();
                    StaticInventoryEditor inv_editor = new StaticInventoryEditor(player, supply);
                    // The contents editor is stocked before it is handed to the main editor.
                    inv_editor.stock();

                    // CONTENTS is set before the close so that onInventoryClose keeps the editor
                    // alive.
                    user.setEditor(EditorType.CONTENTS);
                    editor.setInventoryEditor(player, inv_editor);
                    player.closeInventory();

                    user.send(MessageType.CHAT, messages.prefix() + messages.changeContents(), false);
                }

                if (localizer.startsWith("toggle_drops_on")) {
                    Supply supply = editor.getSupply();

                    // The flag is flipped and the editor reloaded while the menu stays open, so
                    // the new state shows at once.
                    supply.setAutoDrop(!supply.isAutoDrop());
                    if (user.getEditor() != null) {
                        user.getEditor().loadEditor();
                    }
                }

                if (localizer.startsWith("change_name_for")) {
                    user.setEditor(EditorType.SUPPLY_NAME);

                    player.closeInventory();
                    user.send(MessageType.CHAT, messages.prefix() + messages.changeName(), false);
                }

                if (localizer.startsWith("change_lore_for")) {
                    user.setEditor(EditorType.LORE);

                    player.closeInventory();
                    user.send(MessageType.CHAT, messages.prefix() + messages.changeLore(), false);
                }

                if (localizer.startsWith("change_price_on")) {
                    user.setEditor(EditorType.PRICE);

                    player.closeInventory();
                    user.send(MessageType.CHAT, messages.prefix() + messages.changePrice(), false);
                }

                if (localizer.startsWith("remove_supply")) {
                    Supply supply = editor.getSupply();

                    // The name is read for the message before remove() runs.
                    user.send(MessageType.CHAT, messages.prefix() + messages.supplyRemoved(supply.getName()), false);

                    supply.remove();
                    editor.getSupply().setEditing(null);
                    user.removeEditor();

                    player.closeInventory();
                }
            }

            e.setCancelled(true);
        } else if (inventory.getHolder() instanceof CrateInventory) {
            // The crate session is taken from the user, not from the inventory holder.
            CrateInventory crateInv = user.getCrateInventory();
            assert crateInv != null;

            ItemStack current = e.getCurrentItem();

            String localizer = "";

            if (current != null) {
                LoreLocalizer lore_loc = new LoreLocalizer(current);
                localizer = lore_loc.getLocalizer();
            }

            // Only slots marked "random_item" draw a reward.
            if (localizer.equals("random_item")) {
                Supply owner = crateInv.getCrate().getOwningSupply();
                assert owner != null;

                ItemStack[] contents = owner.getContents();
                List<ItemStack> balanced_items = new ArrayList<>();
                // Stacks are kept once each by ItemStack.equals, which also compares amounts, so
                // two stacks that differ only in size both stay in the list.
                for (ItemStack content : contents) {
                    if (content != null && !content.getType().equals(Material.AIR)) {
                        if (!balanced_items.contains(content)) {
                            balanced_items.add(content);
                        }
                    }
                }

                // nextInt(100) gives 0 to 99, so values 0 to 98 (99 in 100) draw a real item and
                // only 99 gives the dirt. A supply with no usable contents always gives the dirt.
                int chances = new Random().nextInt(100);
                if (chances < 99 && !balanced_items.isEmpty()) {
                    // Each distinct stack is equally likely, however many slots it filled in the
                    // supply.
                    int random = new Random().nextInt(balanced_items.size());
                    ItemStack result = balanced_items.get(random);
                    // nextInt(amount) gives 0 to amount-1 and 0 is raised to 1; a stack of 16
                    // yields 1 to 15, with 1 twice as likely, and a single item always yields 1.
                    int random_amount = new Random().nextInt(result.getAmount());
                    if (random_amount <= 0) {
                        random_amount = 1;
                    }

                    result.setAmount(random_amount);

                    inventory.setItem(e.getSlot(), result);

                    // The reward is recorded on the user, and isFull below uses those records to
                    // decide when the crate ends.
                    user.selectItem(result);
                } else {
                    // The fallback is four dirt with a red name built from & colour codes.
                    ItemStack loser_dirt = new ItemStack(Material.DIRT, 4);
                    ItemMeta meta = loser_dirt.getItemMeta();
                    assert meta != null;

                    meta.setDisplayName(StringUtils.toColor("&cLoser dirt"));

                    loser_dirt.setItemMeta(meta);

                    inventory.setItem(e.getSlot(), loser_dirt);

                    user.selectItem(loser_dirt);
                }

                // Once the user reports enough selections, the crate is closed.
                if (user.isFull()) {
                    user.closeCrate();
                }
            }

            e.setCancelled(true);
        } else if (inventory.getHolder() instanceof SupplyShopInventory) {
            ItemStack current = e.getCurrentItem();

            String localizer = "";

            if (current != null) {
                LoreLocalizer lore_loc = new LoreLocalizer(current);
                localizer = lore_loc.getLocalizer();
            }

            // The open shop is looked up per player in its manager, which also tracks the current
            // page.
            SupplyShopInventory inv = SupplyShopInventory.manager.getInventory(player);

            assert inv != null;
            Economy eco = MainUtil.manager.getEconomy();

            if (localizer.equals("next")) {
                int page = inv.getPlayerPage();

                // Pages are zero-based; with 3 pages, page 2 is the last one and "next" does
                // nothing there.
                if (page + 1 < inv.getPages()) {
                    inv.openPage(page + 1);
                }
            }
            if (localizer.equals("back")) {
                int page = inv.getPlayerPage();

                // "back" stops at page 0.
                if (page - 1 >= 0) {
                    inv.openPage(page - 1);
                }
            }

            if (localizer.startsWith("buy_supply")) {
                // replaceFirst removes only the leading marker, so "buy_supplyX" gives the supply
                // name "X".
                String name = localizer.replaceFirst("buy_supply", "");
                Supply supply = new Supply(name);

                // When the shop was opened from the crate editor, the click assigns the supply to
                // the crate at no cost.
                if (user.getEditorType().equals(EditorType.CRATE_SUPPLY)) {
                    CrateEditor editor = user.getCrateEditor();

                    if (editor != null) {
                        if (editor.getCrate() != null) {
                            editor.getCrate().setOwningSupply(supply);
                            editor.loadEditor();

                            player.closeInventory();
                            player.openInventory(editor.getInventory());

                            user.setEditor(EditorType.NONE);
                        }
                    }
                } else {
                    // Without an economy provider, nothing is bought and the player is told so.
                    if (eco != null) {
                        // Because && short-circuits, charge runs only after hasEnough passes, and
                        // the flare is added only when the withdrawal succeeds.
                        if (hasEnough(player, supply, eco) && charge(player, supply, eco)) {
                            user.getData().addFlare(supply);
                            player.closeInventory();

                            user.send(MessageType.ACTIONBAR, messages.prefix() + messages.supplyBought(player, supply), false);

                            SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_VILLAGER_CELEBRATE);
                            sp.playTo(player, 5, 3.5);
                        } else {
                            player.closeInventory();
                            user.send(MessageType.ACTIONBAR, messages.prefix() + messages.cantAfford(supply), false);

                            SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_VILLAGER_NO);
                            sp.playTo(player, 5, 0.5);
                        }
                    } else {
                        player.closeInventory();
                        user.send(MessageType.ACTIONBAR, messages.prefix() + messages.noEconomy(), false);

                        SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_VILLAGER_NO);
                        sp.playTo(player, 5, 0.5);
                    }
                }
            }

            e.setCancelled(true);
        } else if (inventory.getHolder() instanceof SupplyBackpackInventory) {
            ItemStack current = e.getCurrentItem();

            String localizer = "";

            if (current != null) {
                LoreLocalizer lore_loc = new LoreLocalizer(current);
                localizer = lore_loc.getLocalizer();
            }

            SupplyBackpackInventory inv = SupplyBackpackInventory.manager.getInventory(player);

            assert inv != null;

            if (localizer.equals("next")) {
                int page = inv.getPlayerPage();

                if (page + 1 < inv.getPages()) {
                    inv.openPage(page + 1);
                }
            }
            if (localizer.equals("back")) {
                int page = inv.getPlayerPage();

                if (page - 1 >= 0) {
                    inv.openPage(page - 1);
                }
            }

            if (localizer.startsWith("take_supply")) {
                String name = localizer.replaceFirst("take_supply", "");
                Supply supply = new Supply(name);

                // A false result from takeFlare is reported to the player as a full inventory.
                if (user.getData().takeFlare(supply)) {
                    player.closeInventory();

                    user.send(MessageType.CHAT, messages.prefix() + messages.flareOut(supply), true);

                    SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_HORSE_ARMOR);
                    sp.playTo(player, 5, 3.5);
                } else {
                    player.closeInventory();
                    user.send(MessageType.ACTIONBAR, messages.prefix() + messages.inventoryFull(), false);

                    SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_VILLAGER_NO);
                    sp.playTo(player, 5, 0.5);
                }
            }

            e.setCancelled(true);
        }
    }

    /**
     * Get a black pane item
     *
     * @return a black pane item
     */
    private static ItemStack black_pane() {
        try {
            // The modern material is tried first; if it is not present, the legacy
            // STAINED_GLASS_PANE with data value 15 (black) is looked up by name.
            return new ItemStack(Material.BLACK_STAINED_GLASS_PANE, 1);
        } catch (Throwable ex) {
            return new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) 15);
        }
    }

    /**
     * Check if a player has enough
     * supply cost to buy it
     *
     * @param player the player
     * @param supply the supply
     * @param eco the economy manager
     * @return if the player can afford it
     */
    private static boolean hasEnough(final Player player, final Supply supply, final Economy eco) {
        // The player's own balance is checked before any bank.
        if (eco.has(player, supply.getPrice())) {
            return true;
        } else {
            List<String> banks = eco.getBanks();

            // For each bank, membership is checked first and its balance is compared with the
            // price; ownership is only consulted when the membership call returns NOT_IMPLEMENTED
            // or FAILURE.
            for (String bank : banks) {
                EconomyResponse member_response = eco.isBankMember(bank, player);
                EconomyResponse owner_response = eco.isBankOwner(bank, player);

                switch (member_response.type) {
                    case SUCCESS:
                        if (member_response.balance >= supply.getPrice()) {
                            return true;
                        }
                        // A member whose bank is short moves on to the next bank without its
                        // ownership being checked.
                        break;
                    case NOT_IMPLEMENTED:
                    case FAILURE:
                        switch (owner_response.type) {
                            case SUCCESS:
                                if (owner_response.balance >= supply.getPrice()) {
                                    return true;
                                }
                                break;
                        }
                        break;
                }
            }
        }

        // Reached when there are no banks or none of them covers the price.
        return false;
    }

    /**
     * Withdraw the supply cost from the
     * player or from one of his banks
     *
     * @param player the player
     * @param supply the supply
     * @param eco the economy manager
     * @return if the supply cost has been paid
     */
    private static boolean charge(final Player player, final Supply supply, final Economy eco) {
        // Follows the same order as hasEnough: the personal balance first, then the banks in
        // order.
        if (eco.has(player, supply.getPrice())) {
            return eco.withdrawPlayer(player, supply.getPrice()).transactionSuccess();
        }

        for (String bank : eco.getBanks()) {
            EconomyResponse member_response = eco.isBankMember(bank, player);
            EconomyResponse owner_response = eco.isBankOwner(bank, player);

            // -1 marks a bank where neither membership nor ownership gave a balance.
            double balance = -1;
            switch (member_response.type) {
                case SUCCESS:
                    balance = member_response.balance;
                    break;
                case NOT_IMPLEMENTED:
                case FAILURE:
                    if (owner_response.type == EconomyResponse.ResponseType.SUCCESS) {
                        balance = owner_response.balance;
                    }
                    break;
            }

            // The first bank that covers the price pays all of it; with a price of 100, bank A at
            // 60 and bank B at 150, only B is charged and nothing is split.
            if (balance >= 0 && balance >= supply.getPrice()) {
                return eco.bankWithdraw(bank, supply.getPrice()).transactionSuccess();
            }
        }

        // Nothing is withdrawn when no source covers the price.
        return false;
    }
}
