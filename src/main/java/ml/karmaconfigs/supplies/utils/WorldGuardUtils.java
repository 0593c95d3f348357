package ml.karmaconfigs.supplies.utils;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Location;

/**
 * WorldGuard region utilities
 */
public interface WorldGuardUtils {

    /**
     * Check if the location is inside the
     * WorldGuard region of its world
     *
     * @param location the location
     * @param region the region name
     * @return if the location is in the region
     */
    static boolean isInRegion(final Location location, final String region) {
        // Regions are looked up in the location's own world; a world without a region manager
        // counts as outside.
        RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(location.getWorld()));
        if (regions != null) {
            ProtectedRegion protected_region = regions.getRegion(region);

            // Block coordinates are checked. An unknown region name also gives false.
            return protected_region != null && protected_region.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        }

        return false;
    }
}
