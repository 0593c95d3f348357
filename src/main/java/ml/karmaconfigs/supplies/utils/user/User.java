package ml.karmaconfigs.supplies.utils.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.reflections.BarMessage;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.crateeditor.CrateEditor;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.inventories.CrateInventory;
import ml.karmaconfigs.supplies.utils.supplyeditor.EditorMain;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.jetbrains.annotations.Nullable;

/**
 * Plugin user
 */
public final class User implements Supplies {

    /**
     * All per-player state lives in the static maps keyed by this player's UUID, so every User
     * built for the same player shares it.
     */
    private final Player player;

    private final static HashMap<UUID, List<ItemStack>> to_add_list = new HashMap<>();
    private final static HashMap<UUID, BarMessage> persistent_bars = new HashMap<>();

    private final static HashMap<UUID, EditorMain> active_editors = new HashMap<>();
    private final static HashMap<UUID, CrateEditor> active_crate_editors = new HashMap<>();

    private final static HashMap<UUID, CrateInventory> active_crate = new HashMap<>();
    private final static HashMap<UUID, EditorType> editor_type = new HashMap<>();
    private final static Set<UUID> crate_selector = new HashSet<>();

    public User(Player _player) {
        player = _player;
        // Each construction refreshes the name-to-UUID entry, keeping NameDatabase current with
        // the player's latest name.
        NameDatabase.store(plugin.getServer().getOfflinePlayer(player.getUniqueId()));
    }
    /**
     * Send a message to the player
     *
     * @param type the message send type
     * @param message the message to send (null if is to be removed when removing actionbars)
     * @param persistent if message is an actionbar message, send it as persistent?
     */
    public final void send(final MessageType type, final String message, final boolean persistent) {
        switch (type) {
            case CHAT:
                player.sendMessage(StringUtils.toColor(message));
                break;
            case ACTIONBAR:
                if (message == null) {
                    // A null message means stop the persistent bar; with no bar stored for the
                    // player, nothing happens.
                    if (persistent_bars.containsKey(player.getUniqueId())) {
                        if (persistent_bars.getOrDefault(player.getUniqueId(), null) != null) {
                            persistent_bars.remove(player.getUniqueId()).stop();
                        }
                    }
                } else {
                    if (persistent) {
                        // Reuses the player's existing persistent bar if one exists, so repeated
                        // calls update one bar instead of starting another.
                        BarMessage bar = persistent_bars.getOrDefault(player.getUniqueId(), new BarMessage(player, message));

                        bar.send(true);
                        bar.setMessage(message);

                        persistent_bars.put(player.getUniqueId(), bar);
                    } else {
                        BarMessage bar = new BarMessage(player, message);

                        // Non-persistent bars are not stored, so they cannot be stopped by a later
                        // null message.
                        bar.send(3);
                    }
                }
                break;
        }
    }

    /**
     * Open the supply editor
     *
     * @param supply the supply to edit
     */
    public final void openEditor(final Supply supply) {
        EditorMain editor = new EditorMain(supply);
        editor.loadEditor();

        player.openInventory(editor.getInventory());
        active_editors.put(player.getUniqueId(), editor);
    }

    /**
     * Open the crate editor
     *
     * @param crate the crate to edit
     */
    public final void openEditor(final Crate crate) {
        CrateEditor editor = new CrateEditor(crate);
        editor.loadEditor();

        player.openInventory(editor.getInventory());
        active_crate_editors.put(player.getUniqueId(), editor);
    }

    /**
     * Open a crate
     *
     * @param crate the crate to open
     */
    public final void openCrate(final Crate crate) {
        if (crate != null) {
            // A stored null counts as no open crate, since closeCrate leaves a null value behind
            // rather than removing the key.
            if (active_crate.getOrDefault(player.getUniqueId(), null) == null) {
                CrateInventory crateInv = new CrateInventory(crate);
                player.openInventory(crateInv.getInventory());
                active_crate.put(player.getUniqueId(), crateInv);

                to_add_list.putIfAbsent(player.getUniqueId(), new ArrayList<>());
            } else {
                // Reopens the same CrateInventory, keeping the contents the player already saw.
                CrateInventory crateInv = active_crate.get(player.getUniqueId());
                player.openInventory(crateInv.getInventory());

                // putIfAbsent does not replace a null entry left by closeCrate, so the list can
                // still be null here.
                to_add_list.putIfAbsent(player.getUniqueId(), new ArrayList<>());
            }
        }
    }

    /**
     * Close crate (collect the selected items)
     */
    public final void closeCrate() {
        // Items selected while the crate was open are handed to the player; if no list is stored,
        // nothing is given.
        List<ItemStack> to_add = to_add_list.getOrDefault(player.getUniqueId(), new ArrayList<>());

        for (ItemStack item : to_add) {
            player.getInventory().addItem(item);
        }

        // Throws if the player had no open crate, after the items were already given and before
        // the inventory is closed.
        Objects.requireNonNull(active_crate.put(player.getUniqueId(), null));
        // Stores null instead of removing the key; selectItem and isFull then fall back to an
        // empty list only if the key is absent.
        to_add_list.put(player.getUniqueId(), null);

        player.closeInventory();
    }

    /**
     * Set selecting a crate status for the player
     *
     * @param status the selecting a crate status
     */
    public final void selectingCrate(final boolean status) {
        if (!status) {
            crate_selector.remove(player.getUniqueId());
        } else {
            crate_selector.add(player.getUniqueId());
        }
    }

    /**
     * Set the player editor
     *
     * @param type the player editor type
     */
    public final void setEditor(final EditorType type) {
        editor_type.put(player.getUniqueId(), type);
    }

    /**
     * Stop editing
     */
    public final void removeEditor() {
        // Only the editor objects are dropped; the editor type set through setEditor stays as it
        // was.
        active_editors.remove(player.getUniqueId());
        active_crate_editors.remove(player.getUniqueId());
    }

    /**
     * Get the editor type
     *
     * @return the editor type
     */
    public final EditorType getEditorType() {
        return editor_type.getOrDefault(player.getUniqueId(), EditorType.NONE);
    }

    /**
     * Get the crate inventory
     *
     * @return the crate opened by the player
     */
    @Nullable
    public final CrateInventory getCrateInventory() {
        return active_crate.getOrDefault(player.getUniqueId(), null);
    }

    /**
     * Select an item
     *
     * @param stack select the item
     */
    public final void selectItem(final ItemStack stack) {
        // The fallback list is stored below, so the first selection creates the player's list.
        List<ItemStack> item_list = to_add_list.getOrDefault(player.getUniqueId(), new ArrayList<>());
        item_list.add(stack);

        to_add_list.put(player.getUniqueId(), item_list);
    }

    /**
     * Get if player is receiving a permanent bar
     *
     * @return if the player is receiving a bar
     */
    public final boolean isReceivingBar() {
        return persistent_bars.getOrDefault(player.getUniqueId(), null) != null;
    }

    /**
     * Get if the player has selected the maximum amount of crate items
     *
     * @return if the player has selected the maximum amount of crate items
     */
    public final boolean isFull() {
        // Selection is capped at 4 items, counted against what is stored for the player.
        return to_add_list.getOrDefault(player.getUniqueId(), new ArrayList<>()).size() >= 4;
    }

    /**
     * Get if the player is opening a crate
     *
     * @return if the player is opening a crate
     */
    public final boolean isOpeningCrate() {
        return active_crate.getOrDefault(player.getUniqueId(), null) != null;
    }

    /**
     * Get if the player is selecting a crate
     *
     * @return if the player is selecting a crate
     */
    public final boolean isSelectingCrate() {
        return crate_selector.contains(player.getUniqueId());
    }

    /**
     * Get if the player can open a supply
     *
     * @param block the supply block
     * @return if the player can open a supply
     */
    public final boolean supplyBelongsTo(final Block block) {
        // Each metadata value is either "everyone" or an owner UUID; any match grants access.
        List<MetadataValue> data = block.getMetadata("supply");

        for (MetadataValue value : data) {
            String obj = value.asString();
            if (!obj.equals("everyone")) {
                try {
                    UUID uuid = UUID.fromString(obj);
                    if (uuid.equals(player.getUniqueId()))
                        return true;
                } catch (Throwable ignored) {}
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the player opened editor (if any)
     *
     * @return the opened player editor (if any)
     */
    @Nullable
    public final EditorMain getEditor() {
        return active_editors.getOrDefault(player.getUniqueId(), null);
    }

    /**
     * Get the player opened editor (if any)
     *
     * @return the opened player editor (if any)
     */
    @Nullable
    public final CrateEditor getCrateEditor() {
        return active_crate_editors.getOrDefault(player.getUniqueId(), null);
    }

    /**
     * Get the user data
     *
     * @return a wrapper with all the user data
     */
    public final UserData getData() {
        return new UserData(player);
    }

    /**
     * Plugin user external utilities
     */
    public interface external {

        /**
         * Get all the active editors
         *
         * @return all the active main editors
         */
        static HashSet<Player> getAllEditors() {
            HashSet<Player> active = new HashSet<>();
            HashSet<UUID> to_remove = new HashSet<>();

            // Collects removals first, since removing from active_editors while iterating its
            // keySet would throw ConcurrentModificationException.
            for (UUID uuid : User.active_editors.keySet()) {
                Player player = plugin.getServer().getPlayer(uuid);
                if (player != null) {
                    // Entries whose player is offline or no longer resolvable are pruned as a side
                    // effect of this call.
                    if (!player.isOnline()) {
                        to_remove.add(uuid);
                    } else {
                        active.add(player);
                    }
                } else {
                    to_remove.add(uuid);
                }
            }

            to_remove.forEach(active_editors::remove);
            return active;
        }
    }
}
