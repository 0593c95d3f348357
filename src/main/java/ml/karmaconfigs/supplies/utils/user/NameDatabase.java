package ml.karmaconfigs.supplies.utils.user;

import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.KarmaFile;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * Online/offline player identifier by name
 */
public final class NameDatabase implements Supplies {

    /**
     * Maps player name to UUID string; a later store for the same name overwrites the earlier
     * UUID.
     */
    private final static KarmaFile names = new KarmaFile(plugin, "names.dat");

    /**
     * Store a player in the names database
     *
     * @param owner the player
     */
    public static void store(final @NotNull OfflinePlayer owner) {
        // Offline players can have no known name; those are skipped rather than stored under a
        // null key.
        if (owner.getName() != null)
            names.set(owner.getName(), owner.getUniqueId().toString());
    }

    /**
     * Retrieve an offline player
     *
     * @param name the player name
     * @return an offline player retrieved from name (may not exists)
     */
    public static OfflinePlayer retrieve(final String name) {
        // An unknown name yields an empty string, which UUID.fromString rejects; that failure
        // lands in the catch and returns null.
        try {
            return plugin.getServer().getOfflinePlayer(UUID.fromString(names.getString(name, "")));
        } catch (Throwable ex) {
            return null;
        }
    }
}
