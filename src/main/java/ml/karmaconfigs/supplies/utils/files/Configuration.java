package ml.karmaconfigs.supplies.utils.files;

import java.io.File;
import java.util.List;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml.KarmaYamlManager;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml.YamlReloader;
import ml.karmaconfigs.supplies.utils.MainUtil;
import ml.karmaconfigs.supplies.utils.WorldGuardUtils;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Supplies configuration class
 */
public final class Configuration implements Supplies {

    /**
     * Resolved once at class load, so the plugin's data folder must already be available before
     * this class is first touched.
     */
    private final static File cfg = new File(plugin.getDataFolder(), "config.yml");
    private final static KarmaYamlManager config = new KarmaYamlManager(cfg);

    public interface manager {

        /**
         * Reloads the configuration
         *
         * @return if the configuration has been reloaded
         */
        static boolean reload() {
            // Any failure during reload, including errors, is reported as a false result instead
            // of being thrown to the caller.
            try {
                YamlReloader reloader = config.getReloader();

                if (reloader != null) {
                    reloader.reload();
                    return true;
                }

                // A manager without a reloader is treated as "not reloaded" rather than as an
                // error.
                return false;
            } catch (Throwable ex) {
                return false;
            }
        }
    }

    /**
     * Get the maximum drops per interval
     *
     * @return the maximum drops possible
     */
    public final int getMaxDrops() {
        // Values fall back to the given defaults when the key is missing, so an empty config still
        // yields 100 drops, a 120 interval and a 70 chance.
        return config.getInt("RandomDrop.Max", 100);
    }

    /**
     * Get the drop interval
     *
     * @return the drop interval
     */
    public final int getDropInterval() {
        return config.getInt("RandomDrop.Interval", 120);
    }

    /**
     * Get the drop chance
     *
     * @return the drop chance
     */
    public final int getDropChance() {
        return config.getInt("RandomDrop.Chance", 70);
    }

    /**
     * Get if the random drop supplies can be dropped at the
     * specified world
     *
     * @param world the world
     * @return if supplies can be dropped in there
     */
    public final boolean isWorldEnabled(final World world) {
        List<String> worlds = config.getStringList("RandomDrop.Worlds");
        // An empty or missing world list disables random drops everywhere; there is no "all
        // worlds" wildcard.
        if (!worlds.isEmpty()) {
            return worlds.contains(world.getName());
        }

        return false;
    }

    /**
     * Get if all supplies will be globalized
     *
     * @return globalize all supplies
     */
    public final boolean globalizeSupplies() {
        return config.getBoolean("GlobalizeSupplies", false);
    }

    /**
     * Get if the supplies can drop at the target location
     * regarding worldguard regions
     *
     * @param location the location
     * @return if supplies can drop at the location ( by the server regions )
     */
    public final boolean canDrop(final Location location) {
        // Without WorldGuard no region can block a drop, so every location is allowed.
        if (!MainUtil.manager.hasWorldGuard())
            return true;

        List<String> worldguard_data = config.getStringList("WorldGuard");
        for (String str : worldguard_data) {
            // Entries take the form "world;region"; entries without a separator are ignored.
            if (str.contains(";")) {
                try {
                    String[] data = str.split(";");
                    String world_name = data[0];
                    World world = plugin.getServer().getWorld(world_name);
                    // Entries naming a world the server doesn't have loaded, or another world
                    // than the location's, are skipped rather than blocking anything.
                    if (world != null && world.equals(location.getWorld())) {
                        // Everything after the first "world;" is kept as the region name, so a
                        // region name may itself contain ";". For "w;a;b" the region is "a;b".
                        String region_name = str.replace(world_name + ";", "");
                        if (WorldGuardUtils.isInRegion(location, region_name)) {
                            return false;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return true;
    }
}
