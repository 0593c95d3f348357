package ml.karmaconfigs.supplies.utils.animations;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.timer.AdvancedSimpleTimer;
import ml.karmaconfigs.supplies.utils.files.Configuration;

/**
 * Class that handles the random
 * supply drops
 *
 */
public final class RandomAnimation implements Supplies {

    /**
     * Shared by all instances, because both the interval and the flag are static.
     */
    private final static Configuration configuration = new Configuration();

    private static boolean canDrop = false;

    /**
     * Initialize the service
     */
    public final void startService() {
        // Once the interval timer ends, drops are allowed. supplyDropped blocks them again until
        // the next time the timer ends.
        AdvancedSimpleTimer timer = new AdvancedSimpleTimer(plugin, configuration.getDropInterval(), true);
        timer.addActionOnEnd(() -> canDrop = true).start();
    }

    /**
     * Mark that a supply has been
     * dropped, blocking further drops
     */
    public final void supplyDropped() {
        canDrop = false;
    }

    /**
     * Can drop supply
     *
     * @return if we can continue
     * dropping supplies
     */
    public final boolean canDrop() {
        return canDrop;
    }
}
