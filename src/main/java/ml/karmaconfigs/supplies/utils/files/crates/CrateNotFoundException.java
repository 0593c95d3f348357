package ml.karmaconfigs.supplies.utils.files.crates;

import org.bukkit.Location;

/**
 * Crate not found exception
 */
public final class CrateNotFoundException extends Exception {

    /**
     * Initialize the exception
     *
     * @param id the crate id
     */
    public CrateNotFoundException(final int id) {
        // Used by the lookup by ID.
        super("Couldn't find crate with ID: " + id);
    }

    /**
     * Initialize the exception
     *
     * @param expected_location the expected crate location
     */
    public CrateNotFoundException(final Location expected_location) {
        // Needs a location with a non-null world, otherwise building the message itself fails.
        super("Couldn't find crate at: " + expected_location.getWorld().getName() + ", " + "X=" + expected_location.getX() + ", Y=" + expected_location.getY() + ", Z=" + expected_location.getZ());
    }
}
