package ml.karmaconfigs.supplies;

import com.github.fierioziy.particlenativeapi.api.ParticleNativeAPI;
import com.github.fierioziy.particlenativeapi.core.ParticleNativeCore;

import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.KarmaLogger;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Supplies plugin instance, its permissions
 * and shared inventory helpers
 */
public interface Supplies {

    /**
     * Interface fields are static and final: they are set once, when Supplies is first
     * initialized, and shared by every implementing class.
     */
    Main plugin = JavaPlugin.getPlugin(Main.class);
    String name = plugin.getDescription().getName();
    String version = plugin.getDescription().getVersion();
    KarmaLogger logger = new KarmaLogger(plugin);
    ParticleNativeAPI pna = ParticleNativeCore.loadAPI(plugin);

    /**
     * Permission nodes checked by the commands; a command is refused with the node name when the
     * player lacks it.
     */
    Permission supplies_reload = new Permission("supplies.reload");
    Permission supplies_give = new Permission("supplies.give");
    Permission supplies_destroyall = new Permission("supplies.destroyall");
    Permission supplies_create = new Permission("supplies.create");
    Permission supplies_edit = new Permission("supplies.edit");
    Permission supplies_crate = new Permission("supplies.crate");

    /**
     * Check if the inventory has at least
     * the specified amount of empty slots
     *
     * @param inventory the inventory
     * @param n the amount of slots
     * @return if the inventory has n empty slots
     */
    static boolean hasSlots(final Inventory inventory, final int n) {
        // Null and AIR slots both count as empty. With n of 0 or less the result is always true.
        int empty = 0;
        for (ItemStack item : inventory.getContents()) {
            if (item == null || item.getType().equals(Material.AIR)) {
                empty++;
            }
        }

        return empty >= n;
    }

    /**
     * Check if the inventory has at least
     * one empty slot
     *
     * @param inventory the inventory
     * @return if the inventory has an empty slot
     */
    static boolean hasAvailableSlots(final Inventory inventory) {
        return hasSlots(inventory, 1);
    }

    /**
     * Check if the inventory holds nothing but
     * air and the "empty" placeholder panes
     *
     * @param inventory the inventory
     * @return if the inventory is empty
     */
    static boolean isInventoryEmpty(final Inventory inventory) {
        for (ItemStack item : inventory.getContents()) {
            // Slots whose localizer is "empty" count as empty too, so the placeholder panes don't
            // make an inventory look filled.
            if (item != null && !item.getType().equals(Material.AIR) && !new LoreLocalizer(item).getLocalizer().equals("empty")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Turn a directional block to the face
     *
     * @param block the block
     * @param face the face
     */
    static void faceTo(final Block block, final BlockFace face) {
        BlockData data = block.getBlockData();
        // Blocks whose data isn't Directional are left as they are.
        if (data instanceof Directional) {
            ((Directional) data).setFacing(face);
            // The new facing only takes effect once the data is set back on the block.
            block.setBlockData(data);
        }
    }
}
