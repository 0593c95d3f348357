package ml.karmaconfigs.supplies.utils.user;

import java.util.LinkedHashMap;
import java.util.Map;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.KarmaFile;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Plugin user/player data
 */
public final class UserData implements Supplies {

    private final KarmaFile file;
    private final OfflinePlayer player;

    public UserData(OfflinePlayer _player) {
        player = _player;
        // One data file per player, named by the UUID with dashes removed.
        file = new KarmaFile(plugin, player.getUniqueId().toString().replace("-", ""), "data");

        if (!file.exists()) {
            file.create();
        }
    }

    /**
     * Add a flare to the user
     *
     * @param supply the flare supply
     */
    public final void addFlare(final Supply supply) {
        // Flare counts are keyed by the supply UUID string; crate keys use the crate id, so both
        // share one file.
        file.set(supply.getUniqueId().toString(), file.getInt(supply.getUniqueId().toString(), 0) + 1);
    }

    /**
     * Add a key to the user
     *
     * @param crate the key owner
     */
    public final void addKey(Crate crate) {
        // Keys are always counted on the main crate, so linked crates share one key balance.
        if (crate.getMain() != null) {
            crate = crate.getMain();
        }

        file.set(String.valueOf(crate.getId()), file.getInt(String.valueOf(crate.getId()), 0) + 1);
    }

    /**
     * Take a crate key from the user
     *
     * @param crate the key owner
     *
     * @return if the key can be taken
     */
    public final boolean takeCrateKey(Crate crate) {
        if (crate.getMain() != null) {
            crate = crate.getMain();
        }

        int amount = file.getInt(String.valueOf(crate.getId()), 0);
        if (amount > 0) {
            // Rereads the stored count rather than using amount; with amount at least 1, one key
            // is removed and the result is never negative.
            file.set(String.valueOf(crate.getId()), file.getInt(String.valueOf(crate.getId()), 0) - 1);
            return true;
        }

        return false;
    }

    /**
     * Take a flare from the player
     *
     * @param supply the flare supply
     *
     * @return if the flare has been taken
     */
    @SuppressWarnings("deprecation")
    public final boolean takeFlare(final Supply supply) {
        // Flares are only handed out to online players; for an offline player nothing is taken.
        if (player != null && player.getPlayer() != null) {
            Player target = player.getPlayer();

            int amount = file.getInt(supply.getUniqueId().toString(), 0);
            if (amount > 0) {
                ItemStack torch = redstone_torch();

                ItemMeta meta = torch.getItemMeta();
                meta.setDisplayName(StringUtils.toColor(supply.getName().replace("-color-", "&")));
                meta.setLore(supply.getLore());

                torch.setItemMeta(meta);

                LoreLocalizer localizer = new LoreLocalizer(torch);
                torch = localizer.setItemLocalizer("supply_" + supply.getUniqueId().toString());

                // With no free slot the count stays unchanged and false is returned, so no flare
                // is lost.
                if (Supplies.hasAvailableSlots(target.getInventory())) {
                    target.getInventory().addItem(torch);
                    // Decrements only after the torch was added to the inventory.
                    file.set(supply.getUniqueId().toString(), file.getInt(supply.getUniqueId().toString(), 1) - 1);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get the crate keys
     *
     * @param crate the key owner
     *
     * @return the crate keys
     */
    public final int getCrateKeys(Crate crate) {
        if (crate.getMain() != null) {
            crate = crate.getMain();
        }

        return file.getInt(String.valueOf(crate.getId()), 0);
    }

    /**
     * Get all the user supplies
     *
     * @return a map containing the supplies and how many flares the user has
     */
    public final Map<Supply, Integer> getSupplies() {
        Map<Supply, Integer> map = new LinkedHashMap<>();
        // Only supplies known to Supply.external with a positive count are listed, in the order
        // that method returns them.
        for (Supply supply : Supply.external.getSupplies()) {
            int amount = file.getInt(supply.getUniqueId().toString(), 0);
            if (amount > 0) {
                map.put(supply, amount);
            }
        }

        return map;
    }

    private static ItemStack redstone_torch() {
        try {
            // If creating the REDSTONE_TORCH stack throws, the REDSTONE_TORCH_ON constant is
            // looked up by name instead.
            return new ItemStack(Material.REDSTONE_TORCH, 1);
        } catch (Throwable ex) {
            return new ItemStack(Material.valueOf("REDSTONE_TORCH_ON"));
        }
    }
}
