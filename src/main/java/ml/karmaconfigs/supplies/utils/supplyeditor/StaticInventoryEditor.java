package ml.karmaconfigs.supplies.utils.supplyeditor;

import java.util.HashMap;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.files.Supply;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supply static inventory editor
 * (InventoryHolder)
 */
public final class StaticInventoryEditor implements InventoryHolder, Supplies {

    private final Player player;
    /**
     * The holder is this object, so the inventory can be traced back to this editor, for example
     * from an inventory event.
     */
    private final Inventory inventory = plugin.getServer().createInventory(this, 54, StringUtils.toColor("&cSupply editor"));

    /**
     * This static map is shared by all instances and keyed by player, so creating a new editor for
     * the same player replaces the supply that older instances resolve to.
     */
    private final static HashMap<UUID, Supply> editors = new HashMap<>();

    /**
     * Initialize the static inventory editor
     *
     * @param _player the player that will receive the contents
     *                editor
     * @param supply the supply that will be edited
     */
    public StaticInventoryEditor(final Player _player, final Supply supply) {
        player = _player;

        editors.put(player.getUniqueId(), supply);
    }

    /**
     * Stock the inventory
     */
    public final void stock() {
        // The supply is looked up again through the map instead of being kept in a field, so stock
        // uses the supply most recently registered for this player.
        Supply supply = editors.getOrDefault(player.getUniqueId(), null);
        if (supply != null) {
            ItemStack[] items = supply.getContents();

            // Items are placed from slot 0 onward; if the supply has more than 54 items, setItem
            // fails on the first index past the end.
            for (int slot = 0; slot < items.length; slot++) {
                inventory.setItem(slot, items[slot]);
            }
        }
    }

    /**
     * Get the used supply editor
     *
     * @return the supply that the editor is
     * editing
     */
    public final @Nullable Supply getSupply() {
        return editors.getOrDefault(player.getUniqueId(), null);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
